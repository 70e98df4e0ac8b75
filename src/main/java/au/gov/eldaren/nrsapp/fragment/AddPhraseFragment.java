/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package au.gov.eldaren.nrsapp.fragment;

public class AddPhraseFragment {

}
