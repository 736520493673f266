/*
 * Empty subclass giving the block-business reply its own type over ResponseDA.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class BlockBusinessResponseDA extends ResponseDA
{
}
