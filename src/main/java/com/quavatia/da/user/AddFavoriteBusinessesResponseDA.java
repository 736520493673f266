/*
 * Adds nothing to ResponseDA; it only types the reply to adding favorite businesses.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class AddFavoriteBusinessesResponseDA extends ResponseDA
{

}
