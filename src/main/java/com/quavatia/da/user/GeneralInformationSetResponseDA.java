/*
 * Declares no members; the profile-update reply relies only on ResponseDA.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class GeneralInformationSetResponseDA extends ResponseDA
{
}
