/*
 * Holds fixed values shared across the app: date format patterns, a cache folder name, numeric
 * status codes, drawable ids for avatars, and Chinese option lists for verification methods,
 * security questions, income ranges and industries. Three enums pair names with codes for general
 * errors, payment errors and payment methods. Each enum's toString yields the bare code, so
 * concatenating one into text writes its number rather than its name. The private constructor
 * keeps the class from being instantiated.
 */
package com.obdeno.iddgame.mkt.config;

import com.obdeno.iddgame.mkt.R;

public class Const {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";                   //日期格式
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"; //日期格式
    public static final String CACHE_ROOT_PATH = "ddgamemtk";               //缓存根目录名
    /**
     * Each constant's value equals the number in its name, and ERROR_CODE reuses 204, 408 and 552
     * from this list.
     */
    public static final int HTTP_STATUS_OK = 200;                            //200 状态码
    public static final int HTTP_STATUS_201 = 201;                            //201 状态码
    public static final int HTTP_STATUS_202 = 202;                            //202 状态码
    public static final int HTTP_STATUS_203 = 203;                            //203 状态码
    public static final int HTTP_STATUS_204 = 204;                            //204 状态码
    public static final int HTTP_STATUS_205 = 205;                            //205 状态码
    public static final int HTTP_STATUS_206 = 206;                           //206 状态码
    public static final int HTTP_STATUS_207 = 207;                           //207 状态码
    public static final int HTTP_STATUS_208 = 208;                           //208 状态码
    public static final int HTTP_STATUS_209 = 209;                              //209 状态码
    public static final int HTTP_STATUS_210 = 210;                            //210 状态码
    public static final int HTTP_STATUS_551 = 551;                            //551 状态码
    public static final int HTTP_STATUS_552 = 552;                           //552 状态码
    public static final int HTTP_STATUS_408 = 408;                          //408 状态码
    public static final int HTTP_STATUS_300 = 300;                          //300 状态码

    /**
     * Twelve drawable ids at indexes 0 to 11. The array is public and not final, so any code can
     * reassign it or change its entries.
     */
    public static int[] avatar = new int[]{
            R.drawable.avatar_0,
            R.drawable.avatar_1,
            R.drawable.avatar_2,
            R.drawable.avatar_3,
            R.drawable.avatar_4,
            R.drawable.avatar_5,
            R.drawable.avatar_6,
            R.drawable.avatar_7,
            R.drawable.avatar_8,
            R.drawable.avatar_9,
            R.drawable.avatar_10,
            R.drawable.avatar_11
    };

    /**
     * Three verification choices in this order: phone, email, security question.
     */
    public static String[] verify = new String[]{
            "手机",
            "邮箱",
            "密保"
    };

    /**
     * Eight security questions at indexes 0 to 7.
     */
    public static String[] question = new String[]{
            "您母亲的姓名是？",
            "您的学号（工号）是？",
            "您高中班主任的名字是？",
            "您父亲的姓名是？",
            "您最喜欢的食物是？",
            "您最喜欢的颜色是？",
            "您就读过的小学校名是？",
            "您最好的朋友姓名是？"
    };

    /**
     * Eleven income brackets in ascending order, from no income up to above 100000.
     */
    public static String[] income = new String[]{
            "无收入",
            "2000以下",
            "2000-3000",
            "3000-5000",
            "5000-8000",
            "8000-10000",
            "10000-20000",
            "20000-30000",
            "30000-50000",
            "50000-100000",
            "100000以上"
    };

    /**
     * Twenty-four industry names, with the catch-all "other" last.
     */
    public static String[] industry = new String[]{
            "计算机、互联网、通信行业",
            "建筑业",
            "生产、工艺、制造行业",
            "文化、广告、传媒行业",
            "娱乐、文艺、表演行业",
            "公务员、行政、事业单位",
            "教育、培训行业",
            "金融、银行、投资、保险行业",
            "商业、服务业、个体经营",
            "住宿和餐饮行业",
            "医疗、护理、制药",
            "电力、热力、燃气及水生产和供应业",
            "农、林、牧、渔业",
            "采矿业",
            "批发和零售业",
            "交通运输、仓储和邮政业",
            "房地产业",
            "科学研究和技术服务业",
            "水利、环境和公共设施管理业",
            "居民服务、修理和其他服务业",
            "卫生和社会工作",
            "公共管理、社会保障和社会组织",
            "国际组织",
            "其他"
    };

    // 私有构造
    private Const() {

    }

    /**
     * Each constant carries an int code, and toString gives that code as text, so INIT_FALIED
     * prints "408" rather than its name.
     */
    public enum ERROR_CODE {
        INIT_FALIED(408),       //初始化失败
        ACCOUNT_STOP(204),     //账户被停用
        EXIT_APP(400),         //退出应用
        LOGIN_FALIED(552);     //登入失败

        public final int value;

        ERROR_CODE(int v) {
            value = v;
        }

        @Override
        public String toString() {
            return value + "";
        }
    }

    /**
     * Codes are held as strings, and LOGIN_FALIED shares 552 with ERROR_CODE.LOGIN_FALIED.
     */
    public enum PAY_ERROR_CODE {
        DONT_KNOW("201"),         //未知错误
        REQUEST_FAILED("202"),   //请求失败
        ALI_PAY_FAILED("203"),   //支付宝支付失败
        CANCEL("400"),          //取消操作
        LOGIN_FALIED("552");     //登入失败

        public final String value;

        PAY_ERROR_CODE(String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value + "";
        }
    }

    public enum PAY_WAY {
        //支付类型 1:支付宝，2:微信，3:银联，100:平台币支付,101:余额
        ALI_PAY(1),
        WEIXIN_PAY(2),
        YINLIAN_PAY(3),
        PLATMONEY_PAY(100),
        BALANCE_PAY(101);

        /**
         * The values are not contiguous (3 then 100), so use value, not ordinal(), when the
         * numeric payment type is needed.
         */
        public final int value;

        PAY_WAY(int v) {
            value = v;
        }

        @Override
        public String toString() {
            return value + "";
        }
    }


}
