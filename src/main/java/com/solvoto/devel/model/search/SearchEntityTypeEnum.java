/*
 * Enumerates the kinds of entity a search result can refer to, each carrying a numeric id, with
 * lookup by id and Android parceling.
 */
package com.solvoto.devel.model.search;

import android.os.Parcel;
import android.os.Parcelable;

public enum SearchEntityTypeEnum implements Parcelable
{
	CONTENT_PAGE(1), 
	CONTENT_CHAPTER(2), 
	HELPDESK(3), 
	HELPDESK_CASE(4), 
	HELPDESK_CASE_MESSAGE(5), 
	BOOK_ANNOUNCEMENT(6),
	INVENTORY_FOLDER(7),
	INVENTORY_ITEM(8),
	COLLABORATE(9),
	COLLABORATE_TOPIC(10),
	COLLABORATE_TOPIC_MESSAGE(11),
	ASSESSMENT_QUESTION(12),
	SURVEY(13),
	SURVEY_QUESTION(14),
	CONTACT_USER(15),
	USER_PROFILE(16),
	FORUM(17),
	FORUM_TOPIC(18),
	FORUM_TOPIC_MESSAGE(19),
	SITE_ANNOUNCEMENT(20),
	BOOK(21),
	SITE(22),
	SUPPORT(23),
	SUPPORT_TOPIC(24),
	SUPPORT_TOPIC_MESSAGE(25),
	DIRECT_MESSAGING(26),
	DIRECT_MESSAGING_TOPIC(27),
	DIRECT_MESSAGING_TOPIC_MESSAGE(28),
	CONTENT(29),
	USER_LOCATION(30),
	ASSESSMENT(31),
    USER_PROFILE_CONFIG(32);

	protected int id;

	private SearchEntityTypeEnum(Integer id)
	{
		this.id = id;
	}

	public int getId() 
	{
		return id;
	}

	/**
	 * Enum constants are single shared instances, so this changes the id for every user of the
	 * constant, and findById then matches the new value.
	 */
	public void setId(int id) 
	{
		this.id = id;
	}
	
	/**
	 * Scans all constants linearly; an id with no match, such as 0 or 33, falls back to
	 * CONTENT_PAGE rather than null.
	 */
	public static SearchEntityTypeEnum findById(int id)
	{
		SearchEntityTypeEnum[] setes = SearchEntityTypeEnum.values();
		for (SearchEntityTypeEnum sete : setes)
		{
			if (sete.getId() == id)
			{
				return sete;
			}
		}

		return SearchEntityTypeEnum.CONTENT_PAGE;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes the ordinal, not the id, so reordering constants changes what a parcel decodes
		// to, and setId has no effect on parceling.
		dest.writeInt(this.ordinal());		
	}
	
	public static final Parcelable.Creator<SearchEntityTypeEnum> CREATOR = new Parcelable.Creator<SearchEntityTypeEnum>()
	{
		public SearchEntityTypeEnum createFromParcel(Parcel in)
		{
			// An int outside zero to the constant count minus one throws
			// ArrayIndexOutOfBoundsException.
			return SearchEntityTypeEnum.values()[in.readInt()];
		}

		public SearchEntityTypeEnum[] newArray(int size)
		{
			return new SearchEntityTypeEnum[size];
		}
	};
}
