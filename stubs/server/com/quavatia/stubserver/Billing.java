// Part of the stand-in for the app's backend, written from the app's request/response classes:
// charging a business's card. The only implementation shipped here (DecliningBilling) declines
// every charge; in-process test code may hand StubServer.setBilling another implementation.
package com.quavatia.stubserver;

/** Charges a card; the server calls it for promotion budgets (Submit, AddPromotionBudget). */
public interface Billing {

	/** A card as the app sends it in cardId ("number;name;expiry;pin"). */
	final class Card {
		public final String number;
		public final String name;
		/** Expiry as sent, UTC text in Utility.UTC_FORMAT. */
		public final String expiry;
		public final String pin;

		public Card(String number, String name, String expiry, String pin) {
			this.number = number;
			this.name = name;
			this.expiry = expiry;
			this.pin = pin;
		}
	}

	/** What the processor answered. A declined charge takes no money. */
	final class Receipt {
		public final boolean paid;
		/** Shown to the business when the charge is declined. */
		public final String message;
		/** The processor's reference for a paid charge. */
		public final String confirmationNo;

		private Receipt(boolean paid, String message, String confirmationNo) {
			this.paid = paid;
			this.message = message;
			this.confirmationNo = confirmationNo;
		}

		public static Receipt paid(String confirmationNo) {
			return new Receipt(true, "", confirmationNo);
		}

		public static Receipt declined(String message) {
			return new Receipt(false, message, "");
		}
	}

	/** Charges amountCents (US cents) to the card; description names what is paid for. */
	Receipt charge(Card card, long amountCents, String description);
}
