/*
 * Declares nothing, so the reply to removing favorites behaves as a plain ResponseDA.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class DeleteFromFavoriteBusinessesResponseDA extends ResponseDA
{
}
