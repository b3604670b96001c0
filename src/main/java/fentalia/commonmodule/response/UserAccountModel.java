/*
 * Holds one user's account data in mutable fields. These cover login time, sex, contact strings,
 * two separate password strings, several token strings, linked UserInfoModel and RelationModel
 * objects, and a nested CommonInfoModel of six strings. Every accessor reads or writes its field
 * directly, with no checks, copying or derived values. Anything never set stays null, or 0 for
 * login_time and sex. The class and its nested model implement Serializable, so an instance can be
 * written whole by Java serialization.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

/**
 * 用户基本信息实体类
 */
public class UserAccountModel implements Serializable {
	/**
	 * Kept fixed so that bytes written by Java serialization can still be read after recompiling.
	 * Changing the value makes previously serialized instances fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 82836150209342532L;

	/**
	 * Plain long with no unit handling here; it stays 0 until setLogin_time is called.
	 */
	private long login_time;
	private int sex;
	/**
	 * Java serialization also writes every non-null object field. So UserInfoModel, RelationModel
	 * and RelationModel.RelationListEntity must be Serializable whenever these fields are set, or
	 * writeObject throws NotSerializableException.
	 */
	private UserInfoModel mUserInfoModel;
	/**
	 * password and mUserPasswd are independent. setPassword leaves mUserPasswd untouched and
	 * setUserPasswd leaves password untouched, so a reader must use the same field its writer
	 * used.
	 */
	private String password;
	private String mKid;
	private String mSchoolToken;
	private String mPhone;
	private String mEmail;
	private CommonInfoModel mCommonInfoModel;
	private String mUserPasswd;
	/**
	 * Stored separately from relationModel below; nothing in this class keeps the two consistent
	 * with each other.
	 */
	private RelationModel.RelationListEntity relationListEntity;
	private RelationModel relationModel;
	private String mUserIcon;
	private String mRegoinName;
	private String mLoginId;
	private String mRelationToken;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLogin_time() {
		return login_time;
	}

	public void setLogin_time(long login_time) {
		this.login_time = login_time;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUserIcon() {
		return mUserIcon;
	}

	public void setUserIcon(String mUserIcon) {
		this.mUserIcon = mUserIcon;
	}

	public String getRegoinName() {
		return mRegoinName;
	}

	public void setRegoinName(String mRegoinName) {
		this.mRegoinName = mRegoinName;
	}

	public RelationModel.RelationListEntity getRelationListEntity() {
		return relationListEntity;
	}

	public void setRelationListEntity(RelationModel.RelationListEntity relationListEntity) {
		this.relationListEntity = relationListEntity;
	}

	public RelationModel getRelationModel() {
		return relationModel;
	}

	public void setRelationModel(RelationModel relationModel) {
		this.relationModel = relationModel;
	}

	public UserInfoModel getUserInfoModel() {
		return mUserInfoModel;
	}

	public String getLoginId() {
		return mLoginId;
	}

	public void setLoginId(String mLoginId) {
		this.mLoginId = mLoginId;
	}

	public void setUserInfoModel(UserInfoModel mUserInfoModel) {
		this.mUserInfoModel = mUserInfoModel;
	}

	public String getKid() {
		return mKid;
	}

	public void setKid(String mKid) {
		this.mKid = mKid;
	}

	public String getRelationToken() {
		return mRelationToken;
	}

	public void setRelationToken(String mRelationToken) {
		this.mRelationToken = mRelationToken;
	}

	public String getUserPasswd() {
		return mUserPasswd;
	}

	public void setUserPasswd(String mUserPasswd) {
		this.mUserPasswd = mUserPasswd;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getSchoolToken() {
		return mSchoolToken;
	}

	public void setSchoolToken(String mSchoolToken) {
		this.mSchoolToken = mSchoolToken;
	}

	public CommonInfoModel getCommonInfoModel() {
		return mCommonInfoModel;
	}

	public void setCommonInfoModel(CommonInfoModel mCommonInfoModel) {
		this.mCommonInfoModel = mCommonInfoModel;
	}

	/**
	 * 一些需要记录的URL
	 */
	public static class CommonInfoModel implements Serializable {
		private String mFileUrl;// fileUrl
		private String mFileUpUrl;// fileUpUrl
		private String mPreviewUrl;// previewUrl
		private String mWebViewHost;
		private String pdfUrl;
		private String mUserCenterHost;
		/**
		 * Leaves all six strings null until the setters fill them.
		 */
		public CommonInfoModel() {
			super();
		}

		/**
		 * All six parameters are Strings, so a swapped pair still compiles; callers must keep the
		 * declared order.
		 */
		public CommonInfoModel(String mFileUrl, String mFileUpUrl, String mPreviewUrl, String
				mWebViewHost, String pdfUrl, String mUserCenterHost) {
			super();
			this.mFileUrl = mFileUrl;
			this.mFileUpUrl = mFileUpUrl;
			this.mPreviewUrl = mPreviewUrl;
			this.mWebViewHost = mWebViewHost;
			this.pdfUrl = pdfUrl;
			this.mUserCenterHost = mUserCenterHost;
		}

		/**
		 * Reads the value given to setUserCenterHost or the constructor's sixth argument, even
		 * though the getter and setter names differ in form.
		 */
		public String getmUserCenterHost() {
			return mUserCenterHost;
		}

		public void setUserCenterHost(String mUserCenterHost) {
			this.mUserCenterHost = mUserCenterHost;
		}

		public String getFileUrl() {
			return mFileUrl;
		}

		public void setFileUrl(String mFileUrl) {
			this.mFileUrl = mFileUrl;
		}

		public String getFileUpUrl() {
			return mFileUpUrl;
		}

		public void setFileUpUrl(String mFileUpUrl) {
			this.mFileUpUrl = mFileUpUrl;
		}

		public String getPreviewUrl() {
			return mPreviewUrl;
		}

		public void setPreviewUrl(String mPreviewUrl) {
			this.mPreviewUrl = mPreviewUrl;
		}

		public String getWebViewHost() {
			return mWebViewHost;
		}

		public void setWebViewHost(String mWebViewHost) {
			this.mWebViewHost = mWebViewHost;
		}

		public String getPdfUrl() {
			return pdfUrl;
		}

		public void setPdfUrl(String pdfUrl) {
			this.pdfUrl = pdfUrl;
		}
	}
}
