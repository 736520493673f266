/*
 * Empty subclass; the check-in reply is handled by inherited ResponseDA behavior alone.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class CheckInSendCodeResponseDA extends ResponseDA
{
}
