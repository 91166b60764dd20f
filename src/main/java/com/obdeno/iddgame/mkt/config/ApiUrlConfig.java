package com.obdeno.iddgame.mkt.config;

import android.content.Context;

public class ApiUrlConfig {

    /********************登录模块*******************/
    public static String getStartUrl(Context ctx) {
        return Config.getUrl(ctx, "Common/Init/start");
    }

    public static String preload(Context ctx) {
        return Config.getUrl(ctx, "Common/Init/preload");
    }
    /**
     * 注册
     *
     * 参数名 是否可为空 解释 mobile 否 手机号码 password 否 密码 device_id 是 唯一设备标识 code 否
     * 短信代码 username 否 用户名称
     */
    public static String register(Context ctx) {
        return Config.getUrl(ctx, "Passport/User/register");
    }

    public static String login(Context ctx) {
        return Config.getUrl(ctx, "Passport/User/login");
    }

    //短信登陆
    public static String smslogin(Context ctx) {
        return Config.getUrl(ctx, "Passport/User/smslogin");
    }

    /**
     * 发送短信
     * mobile:手机号码
     */
    public static String sendCode(Context ctx) {
        return Config.getUrl(ctx, "Common/Sms/sendCode");
    }

    //找回密码获取验证码
    public static String getCode(Context ctx) {
        return Config.getUrl(ctx, "Passport/ResetPwd/getCode");
    }

    public static String setPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/User/setPwd");
    }

    public static String findPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/ResetPwd/findPwd");
    }
    /********************登录模块end*******************/


    /****************** ********************游戏模块********************/
    /**
     * 游戏类型列表
     */
    public static String getTypeList(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getTypeList");
    }

    /**
     * 游戏标签列表
     */
    public static String getFlagList(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getFlagList");
    }

    /**
     * 游戏详情接口
     * <p>
     * 参数名 是否可为空 解释 id 否 游戏ID mobileid 否 手机设备ID
     */
    public static String getInfo(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getInfo");
    }

    /**
     * 我的游戏列表
     */
    public static String getMyGameList(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getMyGameList");
    }

    /**
     * 获取活动基本信息
     *
     */
    public static String getBasicInfo(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/getBasicInfo");
    }

    /**
     * 报名
     *
     */
    public static String signUp(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/signUp");
    }

    /**
     * 抽奖
     *
     */
    public static String lottery(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/lottery");
    }

    /**
     * 用户信息
     *
     */
    public static String getUserInfo(Context ctx) {
        return Config.getUrl(ctx, "Passport/User/getUserInfo");
    }

    /**
     * 退出登录
     *
     */
    public static String logout(Context ctx) {
        return Config.getUrl(ctx, "Passport/User/logout");
    }

    /**
     * 获取广告列表
     */
    public static String getAdverList(Context ctx) {
        return Config.getUrl(ctx, "Business/Adver/getList");
    }

    /**
     * 获取公告列表
     */
    public static String getNoticeList(Context ctx) {
        return Config.getUrl(ctx, "Business/Notice/getList");
    }

    /**
     * 实名认证
     */
    public static String realNameAuth(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/realNameAuth");
    }


    /**
     * 游戏收藏接口
     */
    public static String addFavor(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/addFavor");
    }

    /**
     * 更新用户信息
     */
    public static String setUserInfo(Context ctx) {
        return Config.getUrl(ctx, "Passport/User/setUserInfo");
    }

    /**
     * 账号验证列表接口
     */
    public static String getVerifyList(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/getVerifyList");
    }


    /**
     * 修改登录密码
     */
    public static String updateLoginPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/updateLoginPwd");
    }

    /**
     * 礼包详情
     */
    public static String getGiftDetailInfo(Context ctx) {
        return Config.getUrl(ctx, "Business/Package/getInfo");
    }

    /**
     * 领取礼包
     */
    public static String receivePackage(Context ctx) {
        return Config.getUrl(ctx, "Business/Package/receivePackage");
    }

    /**
     * 礼包游戏列表
     */
    public static String getGameList(Context ctx) {
        return Config.getUrl(ctx, "Business/Package/getGameList");
    }

    /**
     * 礼包模糊搜索列表
     */
    public static String getGiftList(Context ctx) {
        return Config.getUrl(ctx, "Business/Package/getPackageList");
    }

    /* 解绑礼包 */
    public static String removePackage(Context ctx) {
        return Config.getUrl(ctx, "Business/Package/removePackage");
    }
    /****************** ********************游戏模块end********************/



    /// -------------------账户安全--------------------
    //解除/绑定手机第二步 Passport/User/bindMobileStep2
    public static String bindMobileStep2(Context ctx) {
        return Config.getUrl(ctx, "Passport/User/bindMobileStep2");
    }
    //解除/绑定手机第一步 Passport/User/bindMobileStep1
    public static String bindMobileStep1(Context ctx) {
        return Config.getUrl(ctx, "Passport/User/bindMobileStep1");
    }
    //绑定手机 Passport/AccountSafe/bindMobile
    public static String bindMobile(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/bindMobile");
    }
    //解绑手机 Passport/AccountSafe/resetBindMobile
    public static String resetBindMobile(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/resetBindMobile");
    }
    //邮箱绑定判断 Passport/AccountSafe/isEmailBind
    public static String isEmailBind(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/isEmailBind");
    }
    //绑定邮箱 Passport/AccountSafe/bindEmail
    public static String bindEmail(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/bindEmail");
    }
    //解绑邮箱 Passport/AccountSafe/resetBindEmail
    public static String resetBindEmail(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/resetBindEmail");
    }
    //密保设置 Passport/AccountSafe/bindProblem
    public static String bindProblem(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/bindProblem");
    }
    //解除密保 Passport/AccountSafe/resetBindProblem
    public static String resetBindProblem(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/resetBindProblem");
    }

    //通过手机号找回登录密码 Passport/AccountSafe/byMobileFindPwd
    public static String byMobileFindPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/byMobileFindPwd");
    }
    //通过邮箱找回登录密码 Passport/AccountSafe/byEmailFindPwd
    public static String byEmailFindPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/byEmailFindPwd");
    }
    //通过密保问题找回登录密码 Passport/AccountSafe/byProblemFindPwd
    public static String byProblemFindPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/byProblemFindPwd");
    }
    //通过手机号修改登录密码 Passport/AccountSafe/byMobileBindPwd
    public static String byMobileBindPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/byMobileBindPwd");
    }
    //通过邮箱修改登录密码 Passport/AccountSafe/byEmailBindPwd
    public static String byEmailBindPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/byEmailBindPwd");
    }
    //通过密保问题修改登录密码 Passport/AccountSafe/byProblemBindPwd
    public static String byProblemBindPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/byProblemBindPwd");
    }
    //通过手机号找回提现密码 Passport/AccountSafe/byMobileFindTakeMoneyPwd
    public static String byMobileFindTakeMoneyPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/byMobileFindTakeMoneyPwd");
    }
    //通过邮箱找回提现密码 Passport/AccountSafe/byEmailFindTakeMoneyPwd
    public static String byEmailFindTakeMoneyPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/byEmailFindTakeMoneyPwd");
    }
    //通过密保问题找回提现密码 Passport/AccountSafe/byProblemFindTakeMoneyPwd
    public static String byProblemFindTakeMoneyPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/byProblemFindTakeMoneyPwd");
    }
    //修改提现密码 Passport/AccountSafe/updateTakeMoneyPwd
    public static String updateTakeMoneyPwd(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/updateTakeMoneyPwd");
    }
    /// -------------------账户安全 end--------------------

    //新游速递、精品推荐 Business/Game/getTypeGameList
    public static String getTypeGameList(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getTypeGameList");
    }

    //获取礼包标签 Business/Package/getFlagList
    public static String getGiftFlagList(Context ctx) {
        return Config.getUrl(ctx, "Business/Package/getFlagList");
    }

    /**
     * 礼包搜索模糊列表接口
     * keywords 是 搜索关键词
     * field 是 搜索字段
     * page_no 否 当前页码，默认1
     * page_size 否 每页显示数量，默认10
     */
    public static String getSearchPackageList(Context ctx) {
        return Config.getUrl(ctx, "Business/Package/getSearchPackageList");
    }

    /**
     * 游戏搜索标签接口
     */
    public static String getGameFlagList(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getFlagList");
    }

    /**
     * 游戏模糊搜索列表接口
     * keywords 是 搜索关键词
     * field 是 搜索字段
     * page_no 否 当前页码，默认1
     * page_size 否 每页显示数量，默认10
     */
    public static String getSearchGameList(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getSearchGameList");
    }

    /**
     * 热门游戏列表接口
     * typeId 是 游戏类型ID
     * flagId 是 标签ID
     * page_no 否 当前页码，默认1
     * page_size 否 每页显示数量，默认10
     * is_hot 否 1：热门  0：普通（暂时未用）
     * is_new 否 1：最新  0：普通（暂时未用）
     * mobileid 否 手机设备ID, 用来统计单个用户，只有设置为1，才能独立判断同一个用户；
     */
    public static String getHotGameList(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getHotGameList");
    }

    /**
     * 我的礼包列表
     */
    public static String getMyGiftList(Context ctx) {
        return Config.getUrl(ctx, "Business/Package/getMyPackageList");
    }

    /**
     * 获取站内信列表
     */
    public static String getMessageList(Context ctx) {
        return Config.getUrl(ctx, "Business/Message/getList");
    }

    /**
     * 获取排行榜游戏类型
     */
    public static String getRankingType(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getRankingType");
    }

    /**
     * 获取排行榜，默认为热度启排行榜
     * typeId 是 排行游戏类型ID
     * sort_type 是 排行方式：1-热度排行 2-新游排行
     * page_no 否 当前页码，默认1
     * page_size 否 每页显示数量，默认10
     * mobileid 否 手机设备ID, 用来统计单个用户，只有设置为1，才能独立判断同一个用户；
     */
    public static String getRanking(Context ctx) {
        return Config.getUrl(ctx, "Business/Game/getRanking");
    }

    /**
     * 根据分组获取活动列表
     * group_name 是 分组类型，默认为空 选填：签到-Signup 注册-Register 转盘-wheel 复制安装码-CopyCode 累计充值-CumulativeRecharge 连续充值-SeriesRecharge 黑房测试-BlackRoom 渠道活动-ChannelActivities
     */
    public static String listActivity(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/listActivity");
    }

    /**
     * 用户账号安全状态
     */
    public static String status(Context ctx) {
        return Config.getUrl(ctx, "Passport/AccountSafe/status");
    }

    /**
     * 下载得币
     */
    public static String getDownloadList(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/getDownloadList");
    }

    /**
     * 发广告得币
     */
    public static String getSpreadList(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/getSpreadList");
    }

    /**
     * 意见反馈接口
     */
    public static String add(Context ctx) {
        return Config.getUrl(ctx, "Business/Opinio/add");
    }

    /**
     * 配置接口
     */
    public static String get(Context ctx) {
        return Config.getUrl(ctx, "Business/Config/get");
    }

    /**
     * 常见问题接口
     */
    public static String problem(Context ctx) {
        return Config.getUrl(ctx, "Business/Article/problem");
    }

    /**
     * 账号常见问题
     */
    public static String info(Context ctx) {
        return Config.getUrl(ctx, "Business/Behavior/info");
    }

    /**
     * 签到（参与注册活动）
     */
    public static String getUserSignup(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/getUserSignup");
    }

    /**
     * 用户抽奖记录（转盘活动）
     */
    public static String getUserLottery(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/getUserLottery");
    }

    /**
     * 用户调起充值充值金额列表接口
     */
//    <OL?a=getRechargeMoneyList&f=、固定为0&auth=用户登录凭证&entry_type=充值入口 -1 sandbox测试  0闪游 1分包  2炮炸
    public static String getRechargeMoneyList(Context ctx) {
        return Config.getUrl(ctx, "Business/Order/getRechargeMoneyList");
    }

    /**
     * 用户调起充值支付方式列表接口
     */
//    <OL?a=getPayTypeList&f=、固定为0&auth=用户登录凭证&entry_type=充值入口 -1 sandbox测试  0闪游 1分包  2炮炸
    public static String getPayTypeList(Context ctx) {
        return Config.getUrl(ctx, "Business/Order/getPayTypeList");
    }

    /**
     * 用户帐号余额
     */
//    <OL?a=getBalanceMoney&f=、固定为0&auth=用户登录凭证&entry_type=充值入口 -1 sandbox测试  0闪游 1分包  2炮炸
    public static String getBalanceMoney(Context ctx) {
        return Config.getUrl(ctx, "Business/Order/getBalanceMoney");
    }

    /**
     * 秒杀商品列表接口
     * cateId	否	分类ID
     * page_no	否	当前页码，默认1
     * * page_size	否	每页显示数量，默认10
     * is_start	否	是否只显示开始的限时购		冗余减法
     */
    public static String getSeckillList(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/getSeckillList");
    }

    /**
     * 有效充值记录接口
     * cateId	否	分类ID
     * page_no	否	当前页码，默认1
     * * page_size	否	每页显示数量，默认10
     * is_start	否	是否只显示开始的限时购		冗余减法
     */
    public static String hasBuied(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/hasBuied");
    }

    /**
     * 调起充值接口
     * coin	是	充值铜钱
     * payAmount	是	充值金额
     * pay_type	是	平台支付渠道
     * entry_type	是	充值入口，固定值：-1 sandbox测试  0：闪游 1：分包 2：炮炸,默认值：0
     * gameid	否	游戏ID（单机游戏时有）
     */
    public static String recharge(Context ctx) {
        return Config.getUrl(ctx, "Business/Order/recharge");
    }

    /**
     * 补发支付信息接口
     * orderIds
     */
    public static String addPayInfo(Context ctx) {
        return Config.getUrl(ctx, "Business/Order/addPayInfo");
    }

    /**
     * 恢复充值
     * orderId	是	自增序列号
     * attach	是	用户附加参数
     * entry_type	是	充值入口，固定值：-1 sandbox测试  0：闪游 1：分包 2：炮炸,默认值：0
     */
    public static String resumePay(Context ctx) {
        return Config.getUrl(ctx, "Business/Order/resumePay");
    }

    /**
     * 推送充值订单操作状态
     * */
    public static String pushOperStatusRecharge(Context ctx) {
        return Config.getUrl(ctx, "Business/Order/pushOperStatusRecharge");
    }
    /**
     * 推送秒杀订单操作状态
     * */
    public static String pushOperStatusSeckill(Context ctx) {
        return Config.getUrl(ctx, "Business/Order/pushOperStatusSeckill");
    }


    /**
     * /Business/Activity/getList
     * 获取活动列表
     * IDD
     *
     */
    public static String getList(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/getList");
    }
    /**
     * /Business/TakeMoney/apply
     * 提现
     * IDD
     * Array
     * auth
     * bankName
     * bankNum
     * bankRealname
     * money
     */
    public static String apply(Context ctx) {
        return Config.getUrl(ctx, "Business/TakeMoney/apply");
    }
    /**
     * /Business/Bill/spread
     * 广告帐单接口
     * IDD
     *
     */
    public static String spread(Context ctx) {
        return Config.getUrl(ctx, "Business/Bill/spread");
    }

    /**
     * /Business/Bill/takeMoney
     * 提现帐单接口
     * IDD
     * auth
     */
    public static String takeMoney(Context ctx) {
        return Config.getUrl(ctx, "Business/Bill/takeMoney");
    }

    /**
     * /Business/Bill/recharge
     * 充值帐单接口
     * IDD
     *
     */
    public static String rechargeRecord(Context ctx) {
        return Config.getUrl(ctx, "Business/Bill/recharge");
    }

    /**
     * /Business/Bill/platformCoin
     * 铜钱帐单接口
     * IDD
     * auth
     * page_no : 1
     * page_size : 15
     * type : 1
     */
    public static String platformCoin(Context ctx) {
        return Config.getUrl(ctx, "Business/Bill/platformCoin");
    }


    /**
     * /Business/Bill/seckill
     * 秒杀帐单
     * IDD
     *
     */
    public static String seckill(Context ctx) {
        return Config.getUrl(ctx, "Business/Bill/seckill");
    }

    //获取分享参数  ?a=getAppShareParam
    public static String getAppShareParam(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/getAppShareParam");
    }

    //赠送接口  a=giveUserCoin
    public static String giveUserCoin(Context ctx) {
        return Config.getUrl(ctx, "Business/Activity/giveUserCoin");
    }
}
