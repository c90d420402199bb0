/*
 * Carries one FTP transfer record as plain string fields, each with a getter and setter. The class
 * is Serializable, and every field is a String. toString turns the record into readable text for
 * display or saving. It labels each value with a localized string read through the application
 * context from SenterApplication.
 */
package com.ralvivan.function.ftp.vo;

import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.watermelon.R;

import java.io.Serializable;

/**
 * Every field is a public String, so callers may set the values directly or through the setters,
 * with the same effect.
 */
public class FtpSaveVo implements Serializable {
	public FtpSaveVo() {

	}

	public String fStartTime;
	public String fileName;
	public String avgSpeed;
	public String fileSize;
	public String upOrDown;
	public String continueTime;
	public String maxSpeed;
	public String minSpeed;

	public String getMinSpeed() {
		return minSpeed;
	}

	public void setMinSpeed(String minSpeed) {
		this.minSpeed = minSpeed;
	}

	public String getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getfStartTime() {
		return fStartTime;
	}

	public void setfStartTime(String fStartTime) {
		this.fStartTime = fStartTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(String avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getUpOrDown() {
		return upOrDown;
	}

	public void setUpOrDown(String upOrDown) {
		this.upOrDown = upOrDown;
	}

	public String getContinueTime() {
		return continueTime;
	}

	public void setContinueTime(String continueTime) {
		this.continueTime = continueTime;
	}

	@Override
	public String toString() {
		// maxSpeed and minSpeed are not part of this text. Each labelled value ends with ",\n"
		// except continueTime, which ends with a blank line so that several records can be joined
		// one after another. A null field prints as "null" through string concatenation.
		return SenterApplication.getAppContext().getString(R.string.ftp_starttime)
				+ fStartTime
				+ ",\n"
				+ SenterApplication.getAppContext().getString(R.string.ftp_filename)
				+ fileName
				+ ",\n"
				+ SenterApplication.getAppContext().getString(R.string.ftp_avgspeed)
				+ avgSpeed
				+ ",\n"
				+ SenterApplication.getAppContext().getString(R.string.ftp_filesize)
				+ fileSize
				+ ",\n"
				+ SenterApplication.getAppContext().getString(R.string.ftp_operationtype)
				+ upOrDown
				+ ",\n"
				+ SenterApplication.getAppContext().getString(R.string.ftp_continuetime)
				+ continueTime + "\n\n";

	}
}
