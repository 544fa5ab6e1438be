/*
 * Collects optional news search filters in the nested Builder and renders them as one
 * space-separated query string with prefixes such as "headline:" and "date:". Callers chain
 * Builder calls, then call build() to copy each field into a NewsQuery, then call
 * toRequestString() to get the text.
 */
package com.belmenex.dumrul.rest.request;

public class NewsQuery {

	private String content;
	private String headLine;
	private String date;
	private String before;
	private String after;
	private String symbol;
	private String source;
	private String category;

	/**
	 * Package-private, so outside code gets instances only through Builder.build(). Fields are
	 * copied once here, so later Builder calls do not change this query.
	 */
	NewsQuery(Builder builder) {
		content = builder.content;
		headLine = builder.headLine;
		date = builder.date;
		before = builder.before;
		after = builder.after;
		symbol = builder.symbol;
		source = builder.source;
		category = builder.category;
	}

	/**
	 * Null fields are skipped, and an all-null query yields "". Example: content "gold", headLine
	 * "rates", before "x" and symbol "ABC" give "gold headline:rates before:x symbol:ABC".
	 */
	public String toRequestString() {
		StringBuilder queryString = new StringBuilder();

		if (content != null) queryString.append(content).append(" ");
		if (headLine != null) queryString.append("headline:").append(headLine).append(" ");
		// An exact date wins over the before/after range, so both range terms are dropped whenever
		// date is set.
		if (date != null) {
			queryString.append("date:").append(date).append(" ");
		} else {
			if (before != null) queryString.append("before:").append(before).append(" ");
			if (after != null) queryString.append("after:").append(after).append(" ");
		}
		if (symbol != null) queryString.append("symbol:").append(symbol).append(" ");
		if (source != null) queryString.append("source:").append(source).append(" ");
		// This term adds no trailing space, and the trim below strips the one left by any earlier
		// term.
		if (category != null) queryString.append("category:").append(category);

		return queryString.toString().trim();
	}

	public static final class Builder {
		private String content = null;
		private String headLine = null;
		private String date = null;
		private String before = null;
		private String after = null;
		private String symbol = null;
		private String source = null;
		private String category = null;

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		public Builder headLine(String headLine) {
			this.headLine = headLine;
			return this;
		}

		/**
		 * This clears any range already set. A later before() or after() call still stores its
		 * value, but toRequestString ignores it while date is non-null.
		 */
		public Builder date(String date) {
			this.date = date;
			this.before = null;
			this.after = null;
			return this;
		}

		public Builder before(String before) {
			this.before = before;
			return this;
		}

		public Builder after(String after) {
			this.after = after;
			return this;
		}

		public Builder symbol(String symbol) {
			this.symbol = symbol;
			return this;
		}

		/**
		 * Repeated calls join values with commas, so addSource("a") then addSource("b") gives
		 * "a,b".
		 */
		public Builder addSource(String source) {
			if (this.source == null) {
				this.source = source;
			} else {
				this.source += "," + source;
			}
			return this;
		}

		/**
		 * Categories accumulate comma-joined like sources, and clearCategories resets them.
		 */
		public Builder addCategory(String category) {
			if (this.category == null) {
				this.category = category;
			} else {
				this.category += "," + category;
			}
			return this;
		}

		public Builder clearCategories() {
			category = null;
			return this;
		}

		public NewsQuery build() {
			return new NewsQuery(this);
		}
	}
}
