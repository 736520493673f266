/*
 * Empty subclass of ResponseDA that adds no fields or behavior.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class SetSettingsResponseDA extends ResponseDA {

}
