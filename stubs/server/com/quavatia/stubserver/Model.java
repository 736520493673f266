// Part of the stand-in for the app's backend, written from the app's request/response classes:
// the in-memory data model. Nothing is persisted; amounts are US cents.
package com.quavatia.stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {
	private Model() {}

	/** A login: an individual user ('U') or a business ('B'). */
	static final class Account {
		long id;
		char type;
		String login = "", password = "";
		String email = "", phone = "", zip = "", referredBy = "";
		byte[] picture;
		String alertMode = "AlertByTone";
		Instant created;
		// individual users
		final Set<Long> selectedCategories = new LinkedHashSet<>();
		final Set<Long> favorites = new LinkedHashSet<>();
		final Set<Long> blockedBusinesses = new LinkedHashSet<>();
		final Set<Long> blockedPromotions = new LinkedHashSet<>();
		final Set<Long> blockedCategories = new LinkedHashSet<>();
		final Set<Long> pushedPromotions = new LinkedHashSet<>();
		final Set<Long> pingedMessages = new LinkedHashSet<>();
		/** promotion id -> day the check-in reminder went out. */
		final Map<Long, LocalDate> checkinReminders = new HashMap<>();
		Double lastLat, lastLon;
		Instant lastPing;
		// businesses
		Business business;
	}

	static final class Day {
		String from = "", to = "";
		boolean closed = true;
	}

	static final class Business {
		long id;
		Account owner;
		String name = "", web = "", businessPhone = "", cellPhone = "", tollFreePhone = "", fax = "";
		String street = "", street2 = "", city = "", state = "", zip = "";
		String description = "", referencedBy = "";
		/** Sunday first, as Calendar counts. */
		final Day[] hours = {new Day(), new Day(), new Day(), new Day(), new Day(), new Day(), new Day()};
		final List<Long> categories = new ArrayList<>();
		final List<String> suggestedCategories = new ArrayList<>();
		Double lat, lon;
		int gmt;
		Billing.Card card;
		boolean useBusinessAddress = true;
		String billingStreet = "", billingStreet2 = "", billingCity = "", billingState = "", billingZip = "";
		byte[] picture;
		final Set<Long> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
		final List<Review> reviews = new ArrayList<>();
		int promotionCount;

		boolean placed() {
			return lat != null && lon != null;
		}

		String address() {
			StringBuilder sb = new StringBuilder(street);
			if (!street2.isEmpty())
				sb.append(sb.length() > 0 ? ", " : "").append(street2);
			if (!city.isEmpty())
				sb.append(sb.length() > 0 ? ", " : "").append(city);
			String stateZip = (state + " " + zip).trim();
			if (!stateZip.isEmpty())
				sb.append(sb.length() > 0 ? ", " : "").append(stateZip);
			return sb.toString();
		}
	}

	static final class Review {
		long userId;
		String userName;
		int rating;
		String text;
		Instant date;
	}

	static final String PENDING = "PEN", ACTIVE = "ACT", FINISHED = "COM";

	static final class Promotion {
		long id;
		Business business;
		long number;
		String status = PENDING;
		String name = "", text = "";
		byte[] picture;
		long budget;
		final List<Long> categories = new ArrayList<>();
		int radiusId;
		int customRange;
		boolean over200, outsideZip, outsideState, outsideCity;
		int timingId;
		Instant scheduledAt, starts, ends, startsWithinDay, endsWithinDay;
		long pushes;
		long spent;
		long checkins;
		final Set<Long> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
		final List<Review> reviews = new ArrayList<>();
		long codeSeed;
		Instant created, activated, finished;
		String finishReason = "";
	}

	static final class Transaction {
		long id;
		Business business;
		Instant date;
		/** "CCard" (money from the card, a credit) or "Charge" (spent by a promotion, a debit). */
		String type;
		String description;
		long amount;
		Promotion promotion;
		String confirmationNo = "";
		long ratePerPush, fixedCost;
		long pushes;
		/** Charge rows: the business-local day they add up. */
		LocalDate day;
	}

	static final class Message {
		long id;
		long toAccountId;
		String from;
		String subject, body;
		Instant created;
	}

	static final class CheckIn {
		long userId;
		Promotion promotion;
		Instant time;
		LocalDate day;
	}

	/** An e-mail the server would have sent. */
	static final class Mail {
		final String to, subject, body;

		Mail(String to, String subject, String body) {
			this.to = to;
			this.subject = subject;
			this.body = body;
		}

		@Override
		public String toString() {
			return "To: " + to + "\nSubject: " + subject + "\n\n" + body;
		}
	}
}
