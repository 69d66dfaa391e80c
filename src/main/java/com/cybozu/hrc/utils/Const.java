/*
 * Collects the program's shared constants in one interface, so any class can reach them by
 * qualified name or by implementing it. It holds string keys grouped by dotted prefixes for users,
 * statuses, messages, check-ins, schedules and more, plus server paths, menu and error codes,
 * scene numbers and date patterns. As interface members every field is implicitly public, static
 * and final, and each value is a compile-time constant, so classes compiled against it embed the
 * literal. Only the values matter at run time, so two constants with equal values address the same
 * entry wherever they are used together.
 */
package com.cybozu.hrc.utils;

public interface Const {
	
	/**
	 * Two bare uppercase keys, unlike the dotted keys below; the integer scene and sub-scene codes
	 * near the end share their name prefixes.
	 */
	public static final String SCENE = "SCENE";
	public static final String SCENE_SUB = "SCENE_SUB";
	
	/**
	 * Two distinct names that differ only in a trailing 2, so anything keyed by one is never found
	 * through the other.
	 */
	public static final String PREFERENCE = "com.cybozu.hrc.preference";
	public static final String PREFERENCE2 = "com.cybozu.hrc.preference2";
	
	/**
	 * Setting keys are short words with no prefix, so they must not equal any other key used in
	 * the same place; SETTINGS_FOLLOW_HRC is all lowercase, unlike its camelCase neighbours.
	 */
	public static final String SETTINGS_INTERVAL_TIME = "intervalTime";
	public static final String SETTINGS_ISSHOWICON = "isShowIcon";
	public static final String SETTINGS_ISREFRESH = "isRefresh";
	public static final String SETTINGS_DISTANCE="distance";
	public static final String SETTINGS_TIME="time";
	public static final String SETTINGS_ISRETWEET = "isRetweet";
	public static final String SETTINGS_FOLLOW_HRC = "followhrc";
	public static final String SETTINGS_VERSION = "version";
	
	/**
	 * This group mixes two prefixes: USER_ID, USER_NAME, USER_PASSWORD and USER_LOCATION use
	 * settings., the rest use user., so USER_LOCATION is settings.location while
	 * USER_WEIBOLOCATION is the different key user.location.
	 */
	public static final String USER_ID = "settings.userid";
	public static final String USER_WEIBO_TYPE = "user.weibo.type";
	public static final String USER_WEIBOID = "user.weiboId";
	public static final String USER_WEIBONAME = "user.name";
	public static final String USER_WEIBOLOCATION = "user.location";
	public static final String USER_NAME = "settings.username";
	public static final String USER_PASSWORD = "settings.password";
	public static final String USER_DISTANCE = "user.distance";
	public static final String USER_CITY = "user.city";
	public static final String USER_PROVINCE = "user.province";
	public static final String USER_LOCATION = "settings.location";
	public static final String USER_STATUS="user.status";
	
	/**
	 * One constant per profile field under user.; the same fields repeat under message.sender. and
	 * message.recipient. below, so keeping the three groups parallel means adding a field to each.
	 * The message groups drop the is on boolean fields, e.g. user.isVerified against
	 * message.sender.verified.
	 */
	public static final String USER_GENDER = "user.gender";
	public static final String USER_SCREENNAME = "user.screenName";
	public static final String USER_ISALLOWALLACTMSG = "user.isAllowAllActMsg";
	public static final String USER_DESCRIPTION = "user.description";
	public static final String USER_FRIENDSCOUNT = "user.friendsCount";
	public static final String USER_STATUSESCOUNT = "user.statusesCount";
	public static final String USER_FAVOURITESCOUNT = "user.favouritesCount";
	public static final String USER_URL = "user.url";
	public static final String USER_FOLLOWERSCOUNT = "user.followersCount";
	public static final String USER_CREATEDAT = "user.createdAt";
	public static final String USER_ISFOLLOWING = "user.isFollowing";
	public static final String USER_ISGEOENABLED = "user.isGeoEnabled";
	public static final String USER_DOMAIN = "user.domain";
	public static final String USER_ISVERIFIED = "user.isVerified";
	public static final String USER_PROFILEIMAGEURL = "user.profileImageUrl";
	
	/**
	 * Status keys use the status. prefix; the three in-reply-to values are separate keys, not
	 * parts of one combined value.
	 */
	public static final String STATUS_ID = "status.id";
	public static final String STATUS_TEXT = "status.text";
	public static final String STATUS_CREATED_AT = "status.createdAt";
	public static final String STATUS_BMIDDLEPIC = "status.bmiddlePic";
	public static final String STATUS_COMMENTS = "status.comments";
	public static final String STATUS_GEO = "status.geo";
	public static final String STATUS_SOURCE = "status.source";
	public static final String STATUS_THUMBNAILPIC = "status.thumbnailPic";
	public static final String STATUS_ISFAVORITED = "status.isFavorited";
	public static final String STATUS_ISTRUNCATED = "status.isTruncated";
	public static final String STATUS_ORIGINALPIC = "status.originalPic";
	public static final String STATUS_IN_REPLY_TO_STATUS_ID = "status.inReplyToStatusId";
	public static final String STATUS_IN_REPLY_TO_USER_ID = "status.inReplyToUserId";
	public static final String STATUS_IN_REPLY_TO_SCREEN_NAME = "status.inReplyToScreenName";
	
	/**
	 * Message keys for the message's own fields; MSG_ID here is message.id, a different string
	 * from MSGID at the end.
	 */
	public static final String MSG_ID = "message.id";
	public static final String MSG_SENDER_ID = "message.senderId";
	public static final String MSG_SENDER_SCREEN_NAME = "message.senderScreenName";
	public static final String MSG_RECIPIENT_ID = "message.recipientId";
	public static final String MSG_RECIPIENT_SCREEN_NAME = "message.recipientScreenName";
	public static final String MSG_CREATED_AT = "message.createdAt";
	public static final String MSG_TEXT="message.text";
	
	/**
	 * MSG_SENDER is a whole key and also the prefix of every nested sender key, e.g.
	 * message.sender is a prefix of message.sender.id, so a prefix match on it also catches the
	 * nested ones.
	 */
	public static final String MSG_SENDER = "message.sender";
	public static final String MSG_SENDER_USER_FOLLOWING ="message.sender.following";
	public static final String MSG_SENDER_USER_GEO_ENABLED = "message.sender.geoEnabled";
	public static final String MSG_SENDER_USER_VERIFIED = "message.sender.verified";
	public static final String MSG_SENDER_USER_CREATED_AT = "message.sender.createdAt";
	public static final String MSG_SENDER_USER_ID = "message.sender.id";
	public static final String MSG_SENDER_USER_CITY = "message.sender.city";
	public static final String MSG_SENDER_USER_PROVINCE = "message.sender.province";
	public static final String MSG_SENDER_USER_LOCATION = "message.sender.location";
	public static final String MSG_SENDER_USER_NAME = "message.sender.name";
	public static final String MSG_SENDER_USER_GENDER = "message.sender.gender";
	public static final String MSG_SENDER_USER_SCREEN_NAME = "message.sender.screenName";
	public static final String MSG_SENDER_USER_ALLOW_ALL_ACT_MSG = "message.sender.allowAllActMsg";
	public static final String MSG_SENDER_USER_DESCRIPTION = "message.sender.description";
	public static final String MSG_SENDER_USER_FRIENDS_COUNT ="message.sender.friendsCount";
	public static final String MSG_SENDER_USER_STATUSES_COUNT ="message.sender.statusesCount";
	public static final String MSG_SENDER_USER_FAVOURITES_COUNT = "message.sender.favouritesCount";
	public static final String MSG_SENDER_USER_URL = "message.sender.url";
	public static final String MSG_SENDER_USER_FOLLOWERS_COUNT = "message.sender.followersCount";
	public static final String MSG_SENDER_USER_DOMAIN = "message.sender.domain";
	public static final String MSG_SENDER_USER_PROFILE_IMAGE_URL = "message.sender.profileImageUrl";
	
	/**
	 * Mirrors the sender group field for field in the same order, with recipient in place of
	 * sender; each pair, such as MSG_SENDER_USER_ID and MSG_RECIPIENT_USER_ID, differs only in
	 * that word.
	 */
	public static final String MSG_RECIPIENT = "message.recipient";
	public static final String MSG_RECIPIENT_USER_FOLLOWING ="message.recipient.following";
	public static final String MSG_RECIPIENT_USER_GEO_ENABLED = "message.recipient.geoEnabled";
	public static final String MSG_RECIPIENT_USER_VERIFIED = "message.recipient.verified";
	public static final String MSG_RECIPIENT_USER_CREATED_AT = "message.recipient.createdAt";
	public static final String MSG_RECIPIENT_USER_ID = "message.recipient.id";
	public static final String MSG_RECIPIENT_USER_CITY = "message.recipient.city";
	public static final String MSG_RECIPIENT_USER_PROVINCE = "message.recipient.province";
	public static final String MSG_RECIPIENT_USER_LOCATION = "message.recipient.location";
	public static final String MSG_RECIPIENT_USER_NAME = "message.recipient.name";
	public static final String MSG_RECIPIENT_USER_GENDER = "message.recipient.gender";
	public static final String MSG_RECIPIENT_USER_SCREEN_NAME = "message.recipient.screenName";
	public static final String MSG_RECIPIENT_USER_ALLOW_ALL_ACT_MSG = "message.recipient.allowAllActMsg";
	public static final String MSG_RECIPIENT_USER_DESCRIPTION = "message.recipient.description";
	public static final String MSG_RECIPIENT_USER_FRIENDS_COUNT ="message.recipient.friendsCount";
	public static final String MSG_RECIPIENT_USER_STATUSES_COUNT ="message.recipient.statusesCount";
	public static final String MSG_RECIPIENT_USER_FAVOURITES_COUNT = "message.recipient.favouritesCount";
	public static final String MSG_RECIPIENT_USER_URL = "message.recipient.url";
	public static final String MSG_RECIPIENT_USER_FOLLOWERS_COUNT = "message.recipient.followersCount";
	public static final String MSG_RECIPIENT_USER_DOMAIN = "message.recipient.domain";
	public static final String MSG_RECIPIENT_USER_PROFILE_IMAGE_URL = "message.recipient.profileImageUrl";
	
	/**
	 * These keys use a camelCase twi prefix and no dot, unlike the dotted groups around them.
	 */
	public static final String TWI_USER_ID = "twiUserId";
	public static final String TWI_NAME = "twiName";
	public static final String TWI_CONTENT = "twiContent";
	public static final String TWI_PIC = "twiPic";
	public static final String TWI_TIME = "twiTime";
	public static final String TWI_ID = "twiId";
	
	/**
	 * After the encounter. prefix the fields mix snake_case, such as create_at and weibo_id, with
	 * single words such as username; IS_FRIEND and IS_OFFICIAL have no prefix, so is_friend and
	 * encounter.is_friend are two different keys.
	 */
	public static final String ENCOUNTER_NUM = "encounter.num";
	public static final String ENCOUNTER_SEX = "encounter.sex";
	public static final String ENCOUNTER_CREATE_AT = "encounter.create_at";
	public static final String ENCOUNTER_LOGIN_NAME = "encounter.login_name";
	public static final String ENCOUNTER_USER_NAME = "encounter.username";
	public static final String ENCOUNTER_USER_PROFILE = "encounter.userprofile";
	public static final String ENCOUNTER_ID = "encounter.id";
	public static final String ENCOUNTER_COORDINATE = "encounter.coordinate";
	public static final String ENCOUNTER_TID = "encounter.tid";
	public static final String ENCOUNTER_IS_FRIEND = "encounter.is_friend";
	public static final String ENCOUNTER_WEIBOID = "encounter.weibo_id";
	public static final String ENCOUNTER_NO = "encounter.no";
	public static final String IS_FRIEND = "is_friend";
	public static final String IS_OFFICIAL = "is_official";
	
	/**
	 * Three badge keys numbered 1 to 3; they and the login, check-in, help, score and id keys
	 * below reuse the user. prefix, with USER_LOGIN_TIME and USER_CHECKIN_OPT_TIME adding a
	 * further dotted level.
	 */
	public static final String USER_BADGE1 = "user.badge1";
	public static final String USER_BADGE2="user.badge2";
	public static final String USER_BADGE3="user.badge3";	
	public static final String USER_LOGIN_TIME = "user.login.time";
	public static final String USER_CHECKIN_OPT_TIME = "user.checkin.opt.time";
	public static final String USER_READED_HELP="user.readed.help";
	public static final String USER_SCORE="user.score";
	public static final String USER_HRCID="user.hrcId";
	
	/**
	 * JSON_TRUE and JSON_FALSE are the strings true and false, so a value compared with them has
	 * to be compared as text, for example with equals, not as a boolean.
	 */
	public static final String JSON_STATUS="status";
	public static final String JSON_RESULT="result";
	public static final String JSON_TRUE="true";
	public static final String JSON_FALSE="false";
	
	/**
	 * Check-in keys share the checkin. prefix with camelCase fields; the weibo id, weibo message
	 * id and weibo type are three separate keys.
	 */
	public static final String CHECKIN_ID="checkin.id";
	public static final String CHECKIN_NO="checkin.no";
	public static final String CHECKIN_MSG="checkin.msg";
	public static final String CHECKIN_PIC="checkin.pic";
	public static final String CHECKIN_COORDINATE="checkin.coordinate";
	public static final String CHECKIN_HAOUSERLOGINNAME="checkin.haoUserLoginName";
	public static final String CHECKIN_CREATEAT="checkin.createAt";
	public static final String CHECKIN_COMMENTS="checkin.comments";
	public static final String CHECKIN_SCENEID = "checkin.sceneId";
	public static final String CHECKIN_WEIBOID="checkin.weiboId";
	public static final String CHECKIN_WEIBOMSGID="checkin.weiboMsgId";
	public static final String CHECKIN_WEIBOTYPE="checkin.weiboType";
	public static final String CHECKIN_SUBSCENEID = "checkin.subSceneId";
	public static final String CHECKIN_DISTANCE = "checkin.distance";
	public static final String CHECKIN_RECOMMEND = "checkin.recommed";
	
	/**
	 * Timeline values are shorter than their names suggest: TIMELINE_THUMBNAILPIC is timeline.pic
	 * and TIMELINE_CREATE_AT is timeline.createat, all lowercase, so match on the value, not on
	 * the constant name.
	 */
	public static final String TIMELINE_NO="timeline.no";
	public static final String TIMELINE_THUMBNAILPIC="timeline.pic";
	public static final String TIMELINE_CREATE_AT="timeline.createat";
	public static final String TIMELINE_COMMENTS="timeline.comments";
	public static final String TIMELINE_TEXT="timeline.text";
	public static final String TIMELINE_DISTANCE="timeline.distance";
	public static final String TIMELINE_ID="timeline.id";
	
	/**
	 * Vote keys have no prefix and are snake_case or plain words, so VOTE_ID is the bare string
	 * id. The item constants count from 01 while their values count from 0: VOTE_ITEM01 is item0
	 * and VOTE_ITEM05 is item4, so item index n uses the constant numbered n+1.
	 */
	public static final String VOTE_ID="id";
	public static final String VOTE_TITLE="title";
	public static final String VOTE_MEMO="memo";
	public static final String VOTE_KIND="vote_kind";
	public static final String VOTE_TYPE="vote_type";
	public static final String VOTE_DEADLINE="deadline_dt";
	public static final String VOTE_CREATE_AT="create_at";
	public static final String VOTE_CREATOR="creator_id";
	public static final String VOTE_ITEM01="item0";
	public static final String VOTE_ITEM02="item1";
	public static final String VOTE_ITEM03="item2";
	public static final String VOTE_ITEM04="item3";
	public static final String VOTE_ITEM05="item4";
	public static final String V_FLG = "v_flg";	
	
	public static final String SCHE_LINK = "scheLink";
	
	/**
	 * Schedule keys use the sch. prefix; SCH_CATEGORY_ID, sch.category.id, is the only value in
	 * this group with two dots.
	 */
	public static final String SCH_START_DATE ="sch.startDate";
	public static final String SCH_REG_ID ="sch.regId";
	public static final String SCH_PROVINCE ="sch.province";
	public static final String SCH_CITY ="sch.city";
	public static final String SCH_END_DATE ="sch.endDate";
	public static final String SCH_MEMO ="sch.memo";
	public static final String SCH_CATEGORY_ID ="sch.category.id";
	public static final String SCH_TITLE ="sch.title";
	public static final String SCH_SITE ="sch.site";
	public static final String SCH_UPD_DATE="sch.updDate";
	public static final String SCH_TYPE="sch.type";
	public static final String SCH_FILE_NAME="sch.fileName";
	public static final String SCH_REG_DATE="sch.regDate";
	public static final String SCH_UPD_ID="sch.updId";
	public static final String SCH_ID="sch.id";
	public static final String SCH_PUBLIC_FLAG="sch.publicFlag";
	public static final String SCH_KEY="sch.key";
	public static final String SCH_PARTICIPANT_ID="sch.participantId";
	
	/**
	 * A bare host with no scheme or path; each service path below starts with a slash, so joining
	 * this host with a path such as SCHED_NAME gives one request location.
	 */
	public static final String SERVER_NAME = "www.schedule-app.example";
	/**
	 * Each path ends in the ?wsdl query that asks a SOAP endpoint for its WSDL description; the
	 * weibo, WX, mobile-message, QQ, schedule and score services each have their own PHP script
	 * under /Schedule/service.
	 */
	public final static String WEIBO_NAME="/Schedule/service/weiboapiserver_v3.php?wsdl";
	public final static String WX_SCHED_NAME="/Schedule/service/wxserver.php?wsdl";
	public final static String WX_APP_ID="YOUR_WX_APP_ID";
	public final static String MOBLEMSG_NAME="/Schedule/service/mobilemsgserver.php?wsdl";
	public final static String QQ_SCHED_NAME="/Schedule/service/scheduleserver_qq.php?wsdl";
	public final static String QQ_WEIBO_NAME="/Schedule/service/weiboapiserver_qq.php?wsdl";
	public final static String SCHED_NAME="/Schedule/service/scheduleserver_v3.php?wsdl";
	public static final String SCORE_NAME="/Schedule/service/scoreserver_v2.php?wsdl";
	/**
	 * Unlike the paths above, this is a complete http URL with its host written out, so it does
	 * not follow a change to SERVER_NAME.
	 */
	public final static String GROUP_LIFE_RUL="http://www.schedule-app.example/sinaappwebq/clientLogin";
	/**
	 * Dotted key names under hrc. for a token and its secret, in the same form as the other keys.
	 */
	public static final String TOKEN = "hrc.token";
	public static final String TOKEN_SECRET = "hrc.token_secret";
	public static final String CLIENT_TYPE = "1";//提交的时候客服type为1	
	/**
	 * Both update paths begin with a slash and carry no host, so they need a host such as
	 * SERVER_NAME in front of them before use.
	 */
	public static final String UPDATE_VERSION="/product/version.txt";
	public static final String UPDATE_ADDRESS="/product/hrc.apk";
	
	/**
	 * Mobile-message keys nest under mobile.msg., with hrc.id, create.time and url.path adding
	 * further dotted levels.
	 */
	public static final String MOBILE_MSG_ID="mobile.msg.id";
	public static final String MOBILE_MSG_HRC_ID="mobile.msg.hrc.id";
	public static final String MOBILE_MSG_FLG = "mobile.msg.flg";
	public static final String MOBILE_MSG_CODE = "mobile.msg.code";
	public static final String MOBILE_MSG_CREATE_TIME = "mobile.msg.create.time";
	public static final String MOBILE_MSG_CONTENT="mobile.msg.content";
	public static final String MOBILE_MSG_URL_PATH="mobile.msg.url.path";
	
	/**
	 * Menu ids are plain ints and every one below is distinct: 100 and 101, 200 to 203 for the
	 * picture actions, 992 to 999 counting down, and 1001 to 1005. Menu_delectcache is 1002 and
	 * Menu_readOptData is 1003, so the numbers do not follow line order.
	 */
	public static final int Menu_SavePic=200;
	public static final int Menu_SelectPic=201;
	public static final int Menu_EditPic=202;
	public static final int Menu_ComfirmPic=203;
	public static final int Menu_Calendar=100;
	public static final int Menu_List=101;
	public static final int Menu_Checkin=999;
	public static final int Menu_Refresh=998;
	public static final int Menu_Retweet=997;
	public static final int Menu_Direct_Msg=996;
	public static final int Menu_Logout=995;
	public static final int Menu_Follow=994;
	public static final int Menu_Setting=993;
	public static final int Menu_More=992;
	public static final int Menu_GroupLife=1001;
	public static final int Menu_readOptData=1003;	
	public static final int Menu_delectcache=1002;
	public static final int Menu_regWX=1004;
	public static final int Menu_help=1005;	
	/**
	 * A string error marker, kept apart from the integer ERR_ codes below.
	 */
	public static final String ERROR_USER_NOTLOGIN="userNotLogin";
	
	/**
	 * Error codes run from -1 to -6, all negative, so a method can return either a zero or
	 * positive result or one of these without the two ranges overlapping.
	 */
	public static final int ERR_LOGIN=-1;
	public static final int ERR_NETWORK=-2;
	public static final int ERR_GPS=-3;
	public static final int ERR_SERVICE=-4;
	public static final int ERR_NODATA=-5;
	public static final int ERR_SAME_MESSAGE=-6;
	
	/**
	 * Scene ids run from 0 to 4, one per scene.
	 */
	public static final int SCENE_FRIEND=0;
	public static final int SCENE_LEISURE=1;
	public static final int SCENE_UTILITY=2;
	public static final int SCENE_SCHE_ADD=3;
	public static final int SCENE_OFFICIAL=4;
	
	/**
	 * Sub-scene ids restart at 1 for each scene, so SCENE_SUB_LEISURE_3 and SCENE_SUB_UTILITY_3
	 * are both 3; a sub-scene value only has meaning next to its scene id, e.g. SCENE_LEISURE 1
	 * with 3 against SCENE_UTILITY 2 with 3.
	 */
	public static final int SCENE_SUB_LEISURE_1=1;
	public static final int SCENE_SUB_LEISURE_2=2;
	public static final int SCENE_SUB_LEISURE_3=3;
	public static final int SCENE_SUB_LEISURE_4=4;
	public static final int SCENE_SUB_LEISURE_5=5;
	public static final int SCENE_SUB_UTILITY_1=1;
	public static final int SCENE_SUB_UTILITY_2=2;
	public static final int SCENE_SUB_UTILITY_3=3;
	public static final int SCENE_SUB_UTILITY_4=4;
	public static final int SCENE_SUB_UTILITY_5=5;
	
	/**
	 * Patterns in java.text.SimpleDateFormat letters: yyyy year, MM month, dd day, HH hour 0 to
	 * 23, mm minute, where case matters because MM and mm differ; FORMAT_DATE_TIME is FORMAT_DATE
	 * and FORMAT_TIME joined by one space.
	 */
	public static final String FORMAT_DATE_TIME="yyyy-MM-dd HH:mm";
	public static final String FORMAT_DATE="yyyy-MM-dd";
	public static final String FORMAT_TIME="HH:mm";
	
	/**
	 * An uppercase key with no prefix, a different string from the dotted message.id held by
	 * MSG_ID.
	 */
	public static final String MSGID="MSGID";
	
}
