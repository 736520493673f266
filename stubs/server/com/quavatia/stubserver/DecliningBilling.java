// Part of the stand-in for the app's backend, written from the app's request/response classes:
// the billing stand-in. No card processor can be reached, so every charge is declined and the
// card is never charged.
package com.quavatia.stubserver;

final class DecliningBilling implements Billing {
	@Override
	public Receipt charge(Card card, long amountCents, String description) {
		return Receipt.declined(String.format(java.util.Locale.US,
				"Payment declined: the card was not charged $%d.%02d (no card processor is connected)",
				amountCents / 100, amountCents % 100));
	}
}
