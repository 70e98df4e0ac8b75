/*
 * Declares an empty class with no members, fields or behaviour.
 */
package au.gov.eldaren.nrsapp.fragment;

public class ProfileFragment 
{
}
