/*
 * Models one WAN connection as both an ORMLite row and an Android Parcelable. Service, addressing
 * and VLAN settings are columns, while PPPoE credentials and static address settings live in the
 * nested PPPoE and NetInfo tables, linked by foreign key. writeToParcel and the Parcel
 * constructors must list fields in the same order. copyFrom overwrites selected settings and
 * delegates to the nested copyFrom methods. equals compares serviceModel alone.
 */
package com.ralvivan.support.openapi.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.onu.db.BaseRecord;

/**
 * <i>包含 负载网络参数 | PPPOE参数 | 网络类型 | 所提供服务 | VLAN 等参数</i>
 * <p>
 * Wan 的索引为 service Model
 */
@DatabaseTable(tableName = "tb_wan")
public class Wan extends BaseRecord implements Parcelable {


	/* Properties */

	public static final String PPPOE_INFO_COLUMN = "PPPOE_INFO";

	/**
	 * These constants are reused as columnName in the annotations below, giving those columns
	 * fixed names instead of names derived from the fields.
	 */
	public static final String NET_INFO_COLUMN = "NET_INFO";

	public static final String INTERFACE_NAME_COLUMN = "INTERFACE_NAME";

	/**
	 * Not an ORMLite column, like index, wanState, priority and factoryConfigFlag, so these stay
	 * at their defaults on rows read from the database. name, index and wanState do still travel
	 * through a Parcel.
	 */
	public String name;

	public String index;

	/**
	 * 对应系统中的网络接口名
	 */
	@DatabaseField(canBeNull = false, columnName = INTERFACE_NAME_COLUMN)
	public String interfaceName;

	public WanState wanState;

	@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	public NetModel netModel;

	@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	public ServiceModel serviceModel;

	@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	public VlanModel vlanModel;

	/**
	 * Defaults to -1 until setVlanID or setVlanId assigns a value; multicastVlanID below defaults
	 * to 1.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
	public int vlanID = -1;

	@DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
	public int multicastVlanID = 1;

	/**
	 * Column PPPOE_INFO stores only the referenced PPPoE row's id, so that row must exist before
	 * the Wan is stored; foreignAutoRefresh makes ORMLite load it whenever the Wan is queried. The
	 * non-null default lets copyFrom copy into this object instead of sharing the source's.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, columnName = PPPOE_INFO_COLUMN)
	public PPPoE pppoe = new PPPoE();

	/**
	 * Same foreign-key handling as pppoe, through column NET_INFO; the column allows null, so a
	 * Wan with no NetInfo can still be stored.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, columnName = NET_INFO_COLUMN)
	public  NetInfo netInfo = new NetInfo();

	/**
	 * Separate from the inherited factoryConfig, which the parcel methods use.
	 */
	public boolean factoryConfigFlag = false;

	/* Constructor */

	public Wan(){

	}


    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one line in either
     * method alone misaligns every field after it. factoryConfigFlag and priority are not in the
     * parcel, so they come back as false and 0.
     */
    protected Wan(Parcel in) {
	    id = in.readInt();
        factoryConfig = in.readByte() != 0;
        index = in.readString();
        name = in.readString();
        interfaceName = in.readString();
        // -1 marks a null enum; any other value indexes values(), so NetModel 2 comes back as
        // PPPOE. An ordinal past the end of the enum throws ArrayIndexOutOfBoundsException.
        int tmpWanState = in.readInt();
        this.wanState = tmpWanState == -1 ? null : WanState.values()[tmpWanState];
        int tmpNetModel = in.readInt();
        this.netModel = tmpNetModel == -1 ? null : NetModel.values()[tmpNetModel];
        int tmpServiceModel = in.readInt();
        this.serviceModel = tmpServiceModel == -1 ? null : ServiceModel.values()[tmpServiceModel];
        int tmpVlanModel = in.readInt();
        this.vlanModel = tmpVlanModel == -1 ? null : VlanModel.values()[tmpVlanModel];
        vlanID = in.readInt();
        multicastVlanID = in.readInt();
        // Nested objects are rebuilt through their own CREATOR, and a null written by
        // writeToParcel reads back as null.
        pppoe = in.readParcelable(PPPoE.class.getClassLoader());
        netInfo = in.readParcelable(NetInfo.class.getClassLoader());
    }

	/* Methods */

	public void setNetInfo(NetInfo netInfo){
		this.netInfo = netInfo;
	}

	public void setPppoe(PPPoE pppoe){
		this.pppoe = pppoe;
	}

	public void setNetModel(NetModel netModel){
		this.netModel = netModel;
	}

	public void setServiceModel(ServiceModel serviceModel){
		this.serviceModel = serviceModel;
	}

	public void setVlanModel(VlanModel vlanModel){
		this.vlanModel = vlanModel;
	}

	public void setWanState(WanState wanState){
		this.wanState = wanState;
	}

	/**
	 * Copies service model, net model, factory flag and both VLAN IDs from the source; vlanModel,
	 * name, index, interfaceName, wanState and priority stay as they were. A null source throws
	 * IllegalStateException before anything changes.
	 */
	public void copyFrom(Wan from){
		if(from == null){
			throw new IllegalStateException();
		}
		setServiceModel(from.getServiceModel());
		setNetModel(from.getNetModel());
		setFactoryConfig(from.isFactoryConfig());
		setMulticastVlanID(from.getMulticastVlanID());
		setVlanID(from.getVlanID());
		// With an existing PPPoE, the credentials are copied in place, and PPPoE.copyFrom throws
		// if from.pppoe is null, after the fields above have already been overwritten. Without
		// one, this Wan shares the source's PPPoE object, so later edits show in both.
		if(this.pppoe != null){
			this.pppoe.copyFrom(from.pppoe);
		}else{
			this.pppoe = from.pppoe;
		}
		NetInfo fromNetInfo = from.netInfo;
		// NetInfo.copyFrom accepts null and blanks every field, so unlike the PPPoE branch a
		// missing source never throws. The else branch again shares the source object.
		if(this.netInfo != null){
			this.netInfo.copyFrom(fromNetInfo);
		}else{
			this.netInfo = fromNetInfo;
		}
	}


	/* Getter and Setter */

	public void setIndex(String index){
		this.index = index;
	}

	public void setMulticastVlanID(int multicastVlanID){
		this.multicastVlanID = multicastVlanID;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getIndex(){
		return index;
	}

	/** 802.1p priority of the WAN's VLAN. */
	public int priority;

	public void setPriority(int priority){
		this.priority = priority;
	}

	public void setVlanId(int vlanID){
		setVlanID(vlanID);
	}

	public void setVlanID(int vlanID){
		this.vlanID = vlanID;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	@Override
	public int describeContents(){ return 0;}

	public int getMulticastVlanID(){
		return multicastVlanID;
	}

	/**
	 * Only serviceModel decides equality between Wans, so two WANs with different VLANs but the
	 * same service, or both with null, compare equal. Any other object falls through to the
	 * inherited equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Wan){
			Wan wan = (Wan)obj;
			return this.serviceModel == wan.serviceModel;
		}
		return super.equals(obj);
	}

	public static final Creator<Wan> CREATOR = new Creator<Wan>() {
        @Override
        public Wan createFromParcel(Parcel in) {
            return new Wan(in);
        }

        @Override
        public Wan[] newArray(int size) {
            return new Wan[size];
        }
    };

    public String getName(){
		return name;
	}

	public NetInfo getNetInfo(){
		return netInfo;
	}

	public NetModel getNetModel(){
		return netModel;
	}

	public PPPoE getPppoe(){
		return pppoe;
	}

	public ServiceModel getServiceModel(){
		return serviceModel;
	}

	public int getVlanID(){
		return vlanID;
	}

	public VlanModel getVlanModel(){
		return vlanModel;
	}

	public WanState getWanState(){
		return wanState;
	}

	@Override
	public String toString() {
		return "Wan{" +
				"id='" + id + "'" +
                "isFactoryConfig='" + "IS_FACTORY" + "'" +
				"index='" + index + '\'' +
				", name='" + name + '\'' +
				", interfaceName='" + interfaceName + '\'' +
				", wanState=" + wanState +
				", netModel=" + netModel +
				", serviceModel=" + serviceModel +
				", vlanModel=" + vlanModel +
				", vlanID=" + vlanID +
				", multicastVlanID=" + multicastVlanID +
				", pppoe=" + pppoe +
				", netInfo=" + netInfo +
				'}';
	}

    /**
     * The write order is the format Wan(Parcel) reads: id, factory flag, index, name,
     * interfaceName, four enum ordinals, the two VLAN IDs, then the nested parcelables. Each enum
     * is written as its ordinal, or -1 for null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
	    dest.writeInt(id);
        dest.writeByte(this.factoryConfig ? (byte) 1 : (byte) 0);
        dest.writeString(this.index);
        dest.writeString(this.name);
        dest.writeString(this.interfaceName);
        dest.writeInt(this.wanState == null ? -1 : this.wanState.ordinal());
        dest.writeInt(this.netModel == null ? -1 : this.netModel.ordinal());
        dest.writeInt(this.serviceModel == null ? -1 : this.serviceModel.ordinal());
        dest.writeInt(this.vlanModel == null ? -1 : this.vlanModel.ordinal());
        dest.writeInt(this.vlanID);
        dest.writeInt(this.multicastVlanID);
        dest.writeParcelable(this.pppoe, flags);
        dest.writeParcelable(this.netInfo, flags);
    }
	
	public static enum WanResult{
		SUCCESS, FAIL, FAIL_WAN_NO_EXIST, FAIL_SERVICE_MODE_ALREADY_EXISTED, FAIL_MORE_THAN_THE_MAXIMUM_LIMIT;
	}

	/**
	 * These enums are parceled by ordinal, so inserting a constant shifts the number of every
	 * constant after it.
	 */
	public static enum WanState{
		Disconneting, DisConnected, Connecting, Connected, Nonexistent;
	}

	public static enum NetModel{
		STATIC, DHCP, PPPOE, BRIDGE;
	}
	
	public static enum ServiceModel{
		INTERNET, VOIP, TR069, OTHER, IPTV;
	}
	
	public static enum VlanModel{
		TAG, UNTAG, TRANSPARENT;
	}

	/**
	 * PPPoE credentials row, referenced from Wan by id. Both columns are non-null, so a PPPoE with
	 * a null user or password cannot be stored. toString masks the password.
	 */
	@DatabaseTable(tableName = "tb_pppoe")
	public static class PPPoE extends BaseRecord implements Parcelable {

		public static final String USER_COLUMN = "user";

		public static final String PASSWORD_COLUMN = "password";

		@DatabaseField(columnName = USER_COLUMN, canBeNull = false, dataType = DataType.STRING)
        public String user;

		@DatabaseField(columnName = PASSWORD_COLUMN, canBeNull = false, dataType = DataType.STRING)
		public String password;

		public PPPoE(){}

        /**
         * Reads id, user and password in the order writeToParcel writes them.
         */
        protected PPPoE(Parcel in) {
            id = in.readInt();
            user = in.readString();
            password = in.readString();
        }

        /**
         * Copies user and password; a null source throws IllegalStateException and leaves this
         * object unchanged.
         */
        public void copyFrom(PPPoE from){
			if(from == null){
				throw new IllegalStateException();
			}
			setUser(from.getUser());
			setPassword(from.getPassword());
		}

		public void setPassword(String password){
			this.password = password;
		}

		public void setUsername(String user){
			setUser(user);
		}

		public void setUser(String user){
			this.user = user;
		}

		public String getPassword(){
			return password;
		}

		public String getUser(){
			return user;
		}

		@Override
		public int describeContents(){ return 0;}

        /**
         * Returns true only when the argument's user and password are both non-empty and equal to
         * this object's. For example, two objects whose user is null compare unequal.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof PPPoE){
                PPPoE other = (PPPoE)obj;
                String otherUser = other.getUser();
                String otherPassword = other.getPassword();
                if(TextUtils.isEmpty(otherUser) || TextUtils.isEmpty(otherPassword)){
                    return false;
                }
                return otherUser.equals(this.user) && otherPassword.equals(this.password);
            }
            return super.equals(obj);
        }

        public static final Creator<PPPoE> CREATOR = new Creator<PPPoE>() {
            @Override
            public PPPoE createFromParcel(Parcel in) {
                return new PPPoE(in);
            }

            @Override
            public PPPoE[] newArray(int size) {
                return new PPPoE[size];
            }
        };

        @Override
		public String toString() {
			return "PPPoE{" +
					"user='" + user + '\'' +
					", password='***'" +
					'}';
		}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(this.user);
            dest.writeString(this.password);
        }
    }

	/**
	 * Static address settings row referenced from Wan. ip, mask, gateway and dns1 are non-null
	 * columns, and dns2 may be null.
	 */
	@DatabaseTable(tableName = "tb_netInfo")
	public static class NetInfo extends BaseRecord implements Parcelable {

		public static final String IP_COLUMN = "IP";

		public static final String MASK_COLUMN = "MASK";

		public static final String GATEWAY_COLUMN = "GATEWAY";

		public static final String DNS1_COLUMN = "DNS1";

		public static final String DNS2_COLUMN = "DNS2";

		@DatabaseField(columnName = IP_COLUMN, canBeNull = false, dataType = DataType.STRING)
		public String ip;

		@DatabaseField(columnName = MASK_COLUMN, canBeNull = false, dataType = DataType.STRING)
		public String mask;

		@DatabaseField(columnName = GATEWAY_COLUMN, canBeNull = false, dataType = DataType.STRING)
		public String gateway;

		@DatabaseField(columnName = DNS1_COLUMN, canBeNull = false, dataType = DataType.STRING)
		public String dns1;

		@DatabaseField(columnName = DNS2_COLUMN, canBeNull = true, dataType = DataType.STRING)
		public String dns2;

		public NetInfo(){}

        /**
         * Reads id, ip, mask, gateway, dns1 and dns2 in the order writeToParcel writes them.
         */
        protected NetInfo(Parcel in) {
            id = in.readInt();
            ip = in.readString();
            mask = in.readString();
            gateway = in.readString();
            dns1 = in.readString();
            dns2 = in.readString();
        }

        /**
         * Keeps every non-null column non-null. A null source blanks all five fields to "".
         * Otherwise an empty or null ip, mask, gateway or dns1 becomes "", and dns2 is copied as
         * it is, null included. For example, a source with ip null and dns2 null yields ip "" and
         * dns2 null.
         */
        public void copyFrom(NetInfo from){
			if(from == null){
				this.ip = "";
				this.mask = "";
				this.gateway = "";
				this.dns1 = "";
				this.dns2 = "";
			}else{
				this.ip = TextUtils.isEmpty(from.ip) ? "" : from.ip;
				this.mask = TextUtils.isEmpty(from.mask) ? "" : from.mask;
				this.gateway = TextUtils.isEmpty(from.gateway) ? "" : from.gateway;
            this.dns1 = TextUtils.isEmpty(from.dns1) ? "" : from.dns1;
				this.dns2 = from.dns2;
			}
		}

		public void setDns1(String dns1){
			this.dns1 = dns1;
		}

		public void setDns2(String dns2){
			this.dns2 = dns2;
		}

		public String getDns1(){
			return dns1;
		}

		public void setGateway(String gateway){
			this.gateway = gateway;
		}

		public String getDns2(){
			return dns2;
		}

		public void setIp(String ip){
			this.ip = ip;
		}

		@Override
		public int describeContents(){ return 0;}

		public String getGateway(){
			return gateway;
		}

		public void setMask(String mask){
			this.mask = mask;
		}

		/**
		 * Compares ip, mask, gateway and dns1 and ignores dns2. Returns false whenever any of the
		 * argument's four is empty or null, so blank objects such as those produced by
		 * copyFrom(null) never equal one another.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof NetInfo){
				NetInfo other = (NetInfo)obj;
				String otherIp = other.getIp();
				String otherMask = other.getMask();
				String otherGateway = other.getGateway();
				String otherDns1 = other.getDns1();
				String otherDns2 = other.getDns2();
				if(TextUtils.isEmpty(otherIp) || TextUtils.isEmpty(otherMask) || TextUtils.isEmpty(otherGateway)
					|| TextUtils.isEmpty(otherDns1)){
					return false;
				}
				return otherIp.equals(this.ip) && otherMask.equals(this.mask) && otherGateway.equals(this.gateway)
					&& otherDns1.equals(this.dns1);
			}
			return super.equals(obj);
		}

		public String getIp(){
			return ip;
		}

		public String getMask(){
			return mask;
		}


        public static final Creator<NetInfo> CREATOR = new Creator<NetInfo>() {
            @Override
            public NetInfo createFromParcel(Parcel in) {
                return new NetInfo(in);
            }

            @Override
            public NetInfo[] newArray(int size) {
                return new NetInfo[size];
            }
        };

        @Override
		public String toString() {
			return "NetInfo{" +
					"ip='" + ip + '\'' +
					", mask='" + mask + '\'' +
					", gateway='" + gateway + '\'' +
					", dns1='" + dns1 + '\'' +
					", dns2='" + dns2 + '\'' +
					'}';
		}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
		    dest.writeInt(id);
		    dest.writeString(this.ip);
            dest.writeString(this.mask);
            dest.writeString(this.gateway);
            dest.writeString(this.dns1);
            dest.writeString(this.dns2);
        }
    }

}
