/*
 * Holds one launcher entry: the pinned, enabled and visible flags, a group id, a function id, a
 * title, an icon resource and the activity class it opens. It implements Parcelable so entries can
 * pass through Parcels. writeToParcel and the Parcel constructor must handle the fields in exactly
 * the same order.
 */
package com.ralvivan.function.testFrame;

import android.os.Parcel;
import android.os.Parcelable;

public class FuncInfo implements Parcelable {
	/**
	 * 是否置顶
	 */
	private boolean pinned;
	/**
	 * 是否可用
	 */
	private boolean enabled;
	/**
	 * 是否可见
	 */
	private boolean visible;
	/**
	 * Item在主页面的group
	 */
	private int groupId;
	/**
	 * item的ID
	 */
	private int funcId;
	/**
	 * 名称
	 */
	private String title;

	/**
	 * 图标Id
	 */
	private int iconResId;
	/**
	 * 界面类
	 */
	private Class<?> activityClass;

	/**
	 * The last parameter, recovery, is stored as the pinned flag. No parameter sets pinned under
	 * that name.
	 */
	public FuncInfo(boolean enabled,
			boolean visible, int groupId, int funcId, int iconResId,
			String title, Class<?> activityClass, boolean recovery) {
		super();
		this.enabled = enabled;
		this.visible = visible;
		this.groupId = groupId;
		this.funcId = funcId;
		this.iconResId = iconResId;
		this.title = title;
		this.activityClass = activityClass;
		this.pinned = recovery;
	}
	public Class<?> getActivityClass() {
		return activityClass;
	}

	public void setFuncId(int funcId) {
		this.funcId = funcId;
	}

	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public String getTitle() {
		return title;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getFuncId() {
		return funcId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 获取Item的图标
	 * 
	 * @return 图标资源ID
	 */
	public int getIconResId() {
		return iconResId;
	}

	/**
	 * 获取Item的Group
	 * 
	 * @return GROUPID
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * 获取Item的置顶标识
	 */
	public boolean isPinned() {
		return pinned;
	}

	/**
	 * 获取Item是否可见
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 获取Item是否可用
	 */
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean is written as a single byte, 1 or 0. The order pinned, enabled, visible,
		// then the three ints, the title and the class must match the reads in FuncInfo(Parcel)
		// one for one, or every later field is read from the wrong offset.
		dest.writeByte((byte) (pinned ? 1 : 0));
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeByte((byte) (visible ? 1 : 0));
		dest.writeInt(groupId);
		dest.writeInt(funcId);
		dest.writeInt(iconResId);
		dest.writeString(title);
		// Class implements Serializable, so the activity class travels as a serialized object
		// rather than as a name string.
		dest.writeSerializable(activityClass);
	}

	protected FuncInfo(Parcel in) {
		// Any nonzero byte reads back as true.
		pinned = in.readByte() != 0;
		enabled = in.readByte() != 0;
		visible = in.readByte() != 0;
		groupId = in.readInt();
		funcId = in.readInt();
		iconResId = in.readInt();
		title = in.readString();
		activityClass = (Class<?>) in.readSerializable();
	}

	/**
	 * The Parcelable framework looks up this static field by the name CREATOR to rebuild instances
	 * and typed arrays.
	 */
	public static final Parcelable.Creator<FuncInfo> CREATOR = new Parcelable.Creator<FuncInfo>() {
		@Override
		public FuncInfo createFromParcel(Parcel in) {
			return new FuncInfo(in);
		}

		@Override
		public FuncInfo[] newArray(int size) {
			return new FuncInfo[size];
		}
	};
}
