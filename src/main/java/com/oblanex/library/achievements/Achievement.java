/*
 * Base model for a named challenge whose completion is kept as a timestamp in the challenge
 * preferences, keyed by a lower-cased, underscore-joined form of its name. Four of the six
 * constructors look that key up and, if a positive time is stored, mark the object completed with
 * it. complete records a new completion in memory and can write it back to the same key.
 * Subclasses decide completion in checkForComplete. Objects cross components as Parcelables;
 * completedOn is not parcelled and is refilled from preferences when the object is rebuilt.
 */
package com.oblanex.library.achievements;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.library.helpers.LogKeys;
import com.oblanex.library.helpers.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Achievement implements Parcelable {
	public String name;
	public int thumb;
	public int icon;
	public String description;
	public boolean completed = false;
	public long completedOn;
	
	/**
	 * Points at the format object held statically by LogKeys, so every instance shares that one
	 * formatter.
	 */
	public SimpleDateFormat formatter = LogKeys.logDateFormat;

	public Achievement() {

	}
	
	public Achievement(String name, int thumb) {
		this.name = name;
		this.thumb = thumb;
		completed = false;
		
		if (hasEntry()) {
			completed = true;
			completedOn = getEntry();
		}
	}
	
	public Achievement(String name, int thumb, String description) {
		this.name = name;
		this.thumb = thumb;
		this.description = description;
		completed = false;
		
		if (hasEntry()) {
			completed = true;
			completedOn = getEntry();
		}
	}
	
	public Achievement(String name, int thumb, int icon, String description) {
		this.name = name;
		this.thumb = thumb;
		this.icon = icon;
		this.description = description;
		completed = false;
		
		if (hasEntry()) {
			completed = true;
			completedOn = getEntry();
		}
	}
	
	/**
	 * Completion comes from the caller and preferences are not read, so completedOn stays 0 until
	 * setCompletedOn or complete sets it.
	 */
	public Achievement(String name, int thumb, int icon, String description, boolean completed) {
		this.name = name;
		this.thumb = thumb;
		this.icon = icon;
		this.description = description;
		this.completed = completed;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. A stored entry overrides a
	 * parcelled false flag.
	 */
	public Achievement(Parcel in) {
		this.name = in.readString();
		this.thumb = in.readInt();
		this.icon = in.readInt();
		this.description = in.readString();
		this.completed = in.readByte() != 0;
		
		if (hasEntry()) {
			completed = true;
			completedOn = getEntry();
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(thumb);
		dest.writeInt(icon);
		dest.writeString(description);
		dest.writeByte((byte) (completed ? 1 : 0));
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Achievement) {
			Achievement test = (Achievement) o;
			// Equality uses the name alone, matching hashCode; a null name here throws
			// NullPointerException.
			return name.equals(test.getName());
		}
		return false;
	}
	
	public boolean hasEntry() {
		SharedPreferences prefs = PrefsManager.getChallengePrefs();
		if (prefs == null)
			return false;
		// An absent key returns the default 0, so only a positive stored time counts as an entry;
		// with no preferences available nothing is treated as completed.
		return prefs.getLong(getLogKey(), 0l) > 0 ? true : false;
	}
	
	public long getEntry() {
		SharedPreferences prefs = PrefsManager.getChallengePrefs();
		if (prefs == null)
			return System.currentTimeMillis();
		// Falls back to the current time when preferences are unavailable or the key is missing,
		// so call it only after hasEntry returns true.
		return prefs.getLong(getLogKey(), System.currentTimeMillis());
	}
	
	public abstract boolean checkForComplete(long startDate);
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getThumb() {
		return thumb;
	}

	public void setThumb(int thumb) {
		this.thumb = thumb;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isCompleted() {
		return completed;
	}
	
	public void setCompletedOn(long completedOn) {
		this.completedOn = completedOn;
	}
	
	public long getCompletedOn() {
		return completedOn;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
	/**
	 * Spaces become underscores and the result is lower-cased, so "Key To Change" gives
	 * "key_to_change"; punctuation is kept, so "Dicey!" gives "dicey!". Challenges and the tasks
	 * rely on these exact strings.
	 */
	public String getLogKey() {
		return name.replaceAll(" ", "_").toLowerCase();
	}
	
	/**
	 * Pass storeCompleted false when the timestamp was already read from preferences, to avoid
	 * rewriting it. apply() writes asynchronously, so a read right after may still see the old
	 * value on disk.
	 */
	public void complete(long timestamp, boolean storeCompleted) {
		completed = true;
		completedOn = timestamp;
		//save completed values
		if (storeCompleted) {
			SharedPreferences.Editor editor = PrefsManager.getChallengePrefs().edit();
			editor.putLong(getLogKey(), timestamp);
			editor.apply();
		}
	}
	
	public static int daysBetween(Date start, Date end) {    
		// 86,400,000 ms per day fits in an int. The division truncates toward zero, so 36 hours
		// gives 1 and an end before start gives a negative count.
		return (int) ((end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24));
	}
	
}
