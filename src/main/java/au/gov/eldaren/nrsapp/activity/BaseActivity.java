/*
 * Declares BaseActivity, an empty class with no fields, methods or superclass.
 */
package au.gov.eldaren.nrsapp.activity;

public class BaseActivity {
}
