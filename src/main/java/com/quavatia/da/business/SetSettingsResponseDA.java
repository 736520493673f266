/*
 * Adds no members; all behaviour comes from its base ResponseDA.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class SetSettingsResponseDA extends ResponseDA {

}
