/*
 * Holds the details of one book purchase: session and user ids, book id, store receipt,
 * transaction id and date, an optional subscription length, locale price, country and currency,
 * and a metadata string. Every field has a getter and all but purchaseType have a setter, and
 * toString renders them all.
 */
package com.solvoto.devel.communication.library;

public class PostBookPurchaseRequest {
	protected String sessionId;
	protected int bookId;
	protected String storeReceipt;
	protected String storeTransactionId;
	protected Long storeTransactionDate;
	/**
	 * Starts as ANDROID and has no setter, so an instance reports that value unless a subclass or
	 * same-package code assigns the protected field.
	 */
	protected String purchaseType = "ANDROID";
	/**
	 * Unlike GetLibraryShelvesRequest, which reads the user id from the current account, this one
	 * is stored and stays 0 until setUserId is called.
	 */
	protected int userId;
	/**
	 * Wrapper types here stay null when not provided, which separates an absent value from 0.
	 */
	protected Integer subscriptionLengthInDays;

	protected Float localePrice;
	protected String metadata;
	protected String localeCountryCode;
	protected String localeCurrencyCode;

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and numbers are not, so a null receipt prints
		// as storeReceipt='null'. userId comes first although it is declared later, e.g. userId=5,
		// sessionId='s', bookId=12, and so on.
		return "PostBookPurchaseRequest{" +
				"userId=" + userId +
				", sessionId='" + sessionId + '\'' +
				", bookId=" + bookId +
				", storeReceipt='" + storeReceipt + '\'' +
				", storeTransactionId='" + storeTransactionId + '\'' +
				", storeTransactionDate=" + storeTransactionDate +
				", purchaseType='" + purchaseType + '\'' +
				", localePrice=" + localePrice +
				", metadata='" + metadata + '\'' +
				", localeCountryCode='" + localeCountryCode + '\'' +
				", localeCurrencyCode='" + localeCurrencyCode + '\'' +
				", subscriptionLengthInDays=" + subscriptionLengthInDays +
				'}';
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getStoreReceipt() {
		return storeReceipt;
	}

	public void setStoreReceipt(String storeReceipt) {
		this.storeReceipt = storeReceipt;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public Float getLocalePrice() {
		return localePrice;
	}

	public void setLocalePrice(Float price) {
		this.localePrice = price;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public String getStoreTransactionId() {
		return storeTransactionId;
	}

	public void setStoreTransactionId(String storeTransactionId) {
		this.storeTransactionId = storeTransactionId;
	}

	public Long getStoreTransactionDate() {
		return storeTransactionDate;
	}

	/**
	 * The parameter is named purchaseDate, but the value goes straight into storeTransactionDate.
	 */
	public void setStoreTransactionDate(Long purchaseDate) {
		this.storeTransactionDate = purchaseDate;
	}

	public String getLocaleCountryCode() {
		return localeCountryCode;
	}

	public void setLocaleCountryCode(String localeCountryCode) {
		this.localeCountryCode = localeCountryCode;
	}

	public String getLocaleCurrencyCode() {
		return localeCurrencyCode;
	}

	public void setLocaleCurrencyCode(String localeCurrencyCode) {
		this.localeCurrencyCode = localeCurrencyCode;
	}

	public Integer getSubscriptionLengthInDays() {
		return subscriptionLengthInDays;
	}

	public void setSubscriptionLengthInDays(Integer subscriptionLengthInDays) {
		this.subscriptionLengthInDays = subscriptionLengthInDays;
	}
}
