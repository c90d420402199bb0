/*
 * Holds the FTP server configurations in one list and turns each into a two-line display title.
 * The list is read through getConfigList and replaced through setConfigList.
 */
package com.ralvivan.function.ftp.vo;

import android.content.Context;

import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

public class FtpConfigListVo {


	List<FtpConfigVo> configList = new ArrayList<FtpConfigVo>();

	/**
	 * @Description: get all configList
	 * @return List<FtpConfigVo>
	 */
	public List<FtpConfigVo> getConfigList() {

		return configList;
	}

	/**
	 * @Description: one title per config, showing server and user
	 * @param c
	 *            : used to read strings.xml
	 * @return List<String>
	 */
	public List<String> getConfigTitle(Context c) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < configList.size(); i++) {
			FtpConfigVo list_config = configList.get(i);
			list.add("ftp://" + list_config.getServer() + " \n"
					+ c.getString(R.string.idUserName) + " : "
					+ list_config.getUser());
		}

		return list;
	}

	public void setConfigList(List<FtpConfigVo> configList) {
		// The early return matters: with the same list, clear() would also empty the source before
		// addAll could copy it.
		if (this.configList == configList) {
			return;
		}
		this.configList.clear();
		this.configList.addAll(configList);
		// After the copy, the field points at the caller's list, so later changes to that list
		// show up here.
		this.configList = configList;
	}

}
