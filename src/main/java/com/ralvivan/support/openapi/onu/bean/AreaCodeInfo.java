/*
 * Persists one region code and carrier pair through ORMLite, with each column holding an enum
 * constant name. A new row defaults to Common and CTCC.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.onu.db.BaseRecord;

/**
 * 区域代码
 *
 */
@DatabaseTable(tableName = "tb_areaCodeInfo")
public final class AreaCodeInfo extends BaseRecord {

	/**
	 * Each constant carries a four-digit code that toString returns. ORMLite's ENUM_STRING storage
	 * and AreaCodeInfo.toString use name() instead, so renaming a constant breaks rows already
	 * stored even when its code stays the same.
	 */
	public static enum AreaCode{
		// 未设置
		None("0000"),
		// 全局 | 通用
		Common("9999"),
		YunNan("5300"),
		HeBei("1300"),
		JiLin("2200"),
		SiChuan("5100"),
		HuNan("4300");

		@Override
		public String toString() {
			return areaCode;
		}

		private AreaCode(String code) {
			this.areaCode = code;
		}

		/**
		 * The constructor overwrites this initializer, so YunNan holds "5300".
		 */
		private String areaCode = "0000";
	}

	public static enum Operator{
		CTCC, CUCC, CMCC, UNKNOWN;
	}

	@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	private AreaCode areaCode = AreaCode.Common;

	@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	private Operator operator = Operator.CTCC;

	/**
	 * @param areaCode 区域代码
	 */
	public void setAreaCode(AreaCode areaCode) {
		this.areaCode = areaCode;
	}


	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	/**
	 * @return 区域代码
	 */
	public AreaCode getAreaCode() {
		return areaCode;
	}


	public Operator getOperator() {
		return operator;
	}

	@Override
	public String toString() {
		return "AreaCodeInfo{" +
				"areaCode=" + areaCode.name() +
				", operator=" + operator.name() +
				'}';
	}
}
