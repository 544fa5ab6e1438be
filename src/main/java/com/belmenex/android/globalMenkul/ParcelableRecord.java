/*
 * Carries seven fields between Android components as a Parcelable. writeToParcel writes them in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order, so the two lists must change together.
 */
package com.belmenex.android.globalMenkul;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableRecord implements Parcelable
{

    /**
     * label, count and extra have setters but no getters here, yet they still travel through the
     * parcel.
     */
    private int kind;
    private String label;
    private int count;
    private String text;
    private String extra;
    private String note;
    private String title;

    public ParcelableRecord()
    {

    }

    public String getText()
    {
	return text;
    }

    public String getTitle()
    {
	return title;
    }

    public int getKind()
    {
	return kind;
    }

    public String getNote()
    {
	return note;
    }

    @Override
    public int describeContents()
    {
	return 0;
    }

    public void setText(String text)
    {
	this.text = text;
    }

    public void setCount(int count)
    {
	this.count = count;
    }

    public void setTitle(String title)
    {
	this.title = title;
    }

    public void setKind(int kind)
    {
	this.kind = kind;
    }

    public void setLabel(String label)
    {
	this.label = label;
    }

    public void setNote(String note)
    {
	this.note = note;
    }

    public void setExtra(String extra)
    {
	this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

	// Order here fixes the wire layout: int, string, int, then four strings.
	dest.writeInt(this.kind);
	dest.writeString(this.label);
	dest.writeInt(this.count);
	dest.writeString(this.text);
	dest.writeString(this.extra);
	dest.writeString(this.note);
	dest.writeString(this.title);
    }

    /**
     * Android finds this static CREATOR field to rebuild instances; newArray lets typed arrays be
     * unparceled.
     */
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new Parcelable.Creator<ParcelableRecord>() {
	@Override
	public ParcelableRecord createFromParcel(Parcel source)
	{
	    return new ParcelableRecord(source);
	}

	@Override
	public ParcelableRecord[] newArray(int size)
	{
	    return new ParcelableRecord[size];
	}
    };

    /**
     * Reading in any order other than the one writeToParcel uses would misalign the ints and
     * strings and corrupt every later field.
     */
    public ParcelableRecord(Parcel source)
    { /* just read the values from the parcel */
	this.kind = source.readInt();
	this.label = source.readString();
	this.count = source.readInt();
	this.text = source.readString();
	this.extra = source.readString();
	this.note = source.readString();
	this.title = source.readString();
    }

}
