/*
 * Holds app-wide constants: string keys, a color palette parsed once when the class loads, paging
 * sizes, weather-query defaults, a JSON array of canned answer phrases, and two enums that pair a
 * display label with a web page address. Nothing here has behavior beyond storing values. Each
 * enum constant's getters return the label and address passed to its constructor.
 */
package com.common.tang.helper;

import android.graphics.Color;

import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Range;
import com.qweather.sdk.bean.base.Unit;

public class Constant {
    /**
     * Plain string keys. Any lookup by these keys matches on the string value, and the value of
     * USER_INFO_ZHOUYI does not echo its field name.
     */
    public static final String DATA_KEY = "data_key";

    public static final String FLAG_KEY = "flag_key";

    public static final String BUNDLE = "bundle";

    public static final String USER_INFO = "user_info";

    public static final String USER_INFO_VIP = "user_info_vip";

    public static final String USER_INFO_ZHOUYI = "user_info_jieming";

    public static final String SETTING_INFO = "setting_info";

    /**
     * Built by Color.parseColor during static initialization, so a malformed hex string here would
     * throw IllegalArgumentException and fail class loading. It holds 21 boxed color ints, and
     * since no alpha digits are given, each one is fully opaque.
     */
    public static final Integer[] COLORS = {
            Color.parseColor("#FB7375"),
            Color.parseColor("#FEE6E4"),
            Color.parseColor("#D5565F"),
            Color.parseColor("#E28A88"),

            Color.parseColor("#BF5EE9"),
            Color.parseColor("#8AD3E1"),
            Color.parseColor("#CFC0A6"),
            Color.parseColor("#FAF1EA"),
            Color.parseColor("#EC5240"),
            Color.parseColor("#9A84B5"),
            Color.parseColor("#E6F2FF"),
            Color.parseColor("#CAEFF9"),
            Color.parseColor("#FFF2F7"),
            Color.parseColor("#F7E1B8"),
            Color.parseColor("#F1B1A7"),
            Color.parseColor("#B4ADD6"),
            Color.parseColor("#61B1E4"),
            Color.parseColor("#3B7686"),

            Color.parseColor("#E7E8FA"),
            Color.parseColor("#EE6C55"),
            Color.parseColor("#F8DA78")
    };

    /**
     * Paging sizes of 20 items per page and 5 per group. They are independent ints, and neither is
     * derived from the other.
     */
    public static final int DEFAULT_PAGE_ITEM_SIZE = 20;

    public static final int DEFAULT_PAGE_GROUP_SIZE = 5;

    /**
     * Defaults for the weather SDK's region, language and unit enums: the China region, simplified
     * Chinese and metric units.
     */
    public static final Range DEFAULT_RANGE = Range.CN;

    public static final Lang DEFAULT_LANG = Lang.ZH_HANS;

    public static final Unit DEFAULT_UNIT = Unit.METRIC;


    /**
     * A single JSON array literal of short Chinese answer phrases, with its quotes escaped for
     * Java, so it must stay valid JSON to parse as an array. Several entries repeat, such as
     * "不要犹豫" and "是的", so the array's length exceeds the number of distinct answers.
     */
    public final static String ANSWERS = "[\"找个人给你意见\",\"算了吧\",\"请教你的妈妈\",\"当然咯\",\"谁说得准呢，先观望着\",\"千万别傻\",\"保持你的好奇心，去挖掘真相\",\"把心揣怀里\",\"答案在镜子里\",\"不\",\"这事儿不靠谱\",\"天上要掉馅饼了\",\"有好运\",\"要有耐心\",\"你需要知道真相\",\"还有另一种情况\",\"观望\",\"别让它影响到你\",\"是\",\"信任\",\"列个清单\",\"时机不对\",\"照你想的那样去做\",\"量力而行\",\"但行好事，莫问前程\",\"抛弃首选方案\",\"走容易走的路\",\"最佳方案不一定可行\",\"不会作就不会死\",\"试试卖萌\",\"借助他人的经验\",\"再多考虑\",\"注意细节\",\"说出来吧\",\"不要犹豫\",\"机会稍纵即逝\",\"制订了一个新计划\",\"GO\",\"谁都不能保证\",\"情况很快就会发生变化\",\"不要陷得太深\",\"转移你的注意力\",\"至关重要\",\"告诉自己什么是最重要的\",\"为什么不\",\"别傻等了\",\"不要忘记\",\"为什么不呢\",\"去解决\",\"寻找更多的选择\",\"上帝为你关一扇门，必定会为你打开一扇窗\",\"随波逐流未必是好事\",\"问天问大地，不如问自己\",\"你就是答案\",\"去争取机会\",\"改变不了世界，改变自己\",\"主动一点，人生会大不相同\",\"学会妥协\",\"掌握更多信息\",\"相信你最初的想法\",\"勿忘初心，放得始终\",\"扫除障碍\",\"把重心放在工作/学习上\",\"培养一项新的爱好\",\"对他人慷慨\",\"不放赌一把\",\"去做其他的事情\",\"观察形势\",\"休息，休息一会\",\"这是你最后的机会\",\"再考虑一下\",\"并不明智\",\"等待更好的\",\"很快就能解决\",\"重要\",\"是的\",\"采取行动\",\"去做\",\"不要过火\",\"事情开始变得有趣了\",\"保存你的实力\",\"这是一定的\",\"不确定的因素有点多\",\"结果不错\",\"你可能不得不放弃其他东西\",\"不要犹豫\",\"不需要\",\"去倾诉\",\"告诉别人这对你意味着什么\",\"无论你做何种选择，结果都是对的\",\"保持头脑清醒\",\"制定计划\",\"很麻烦\",\"克服困难\",\"实际一点\",\"你需要一点帮助\",\"协作\",\"需找更多的选择\",\"负责\",\"阻止\",\"你必须现在就行动\",\"遵守规则\",\"坚持\",\"你不会失望的\",\"需要花费点时间\",\"不要迫于压力而改变初衷\",\"显而易见\",\"不雅忽略身边的人\",\"抗拒\",\"不值得斗争\",\"玩得开心就好\",\"毋庸置疑\",\"你也许会失望\",\"去改变\",\"一个强有力的承诺会换回更好的结果\",\"也许有更好的解决方案\",\"不要害怕\",\"想法太多，选择太少\",\"是的\",\"一笑而过\",\"取决于你的选择\",\"随TA去\",\"你需要考虑其他方面\",\"一年后就不那么重要了\",\"醒醒吧，别做梦了\",\"意义非凡\",\"默数十秒再问我\",\"去行动\",\"发挥你的想象力\",\"对的\",\"为了确保最好的结果，保持冷静\",\"等待\",\"你必须弥补这个缺点\",\"你会后悔的\",\"毫无疑问\",\"当然\",\"现在比以往任何时候的情况都要好\",\"相信你的直觉\",\"这是一个机会\",\"去问你爸爸\",\"从来没有\",\"寻找一个指路人\",\"去尝试\",\"没有\",\"错的\",\"别不自量力\",\"荒谬\",\"不赌\",\"不值得冒险\",\"不妥协\",\"关注你的家庭生活\",\"肯定\",\"不可预测\",\"绝对不\",\"我确定\",\"尽早完成\",\"令人期待的事情马上要发生\",\"你需要适应\",\"表示怀疑\",\"它会带来好运\",\"要有耐心\",\"看看会发生什么\",\"记录下来\",\"不宜在这个时候\",\"决定了就去做\",\"别要求太多\",\"放弃第一个方案\",\"HOLD不住\",\"谨慎小心\",\"注意细节\",\"注意身后\",\"不要犹豫\",\"继续前进\",\"情况很快就会发生改变\",\"不要被情绪左右\",\"转移注意力\",\"着眼未来\",\"问自己什么是最重要的\",\"不要等了\",\"保持乐观\",\"没有更好的选择\",\"列出原因\",\"抓住机会\",\"改变自己\",\"你需要主动\",\"妥协\",\"有比这更重要的东西\",\"你需要掌握更多的信息\",\"删除记忆\",\"能让你快乐的那个决定\",\"你需要考虑其他方面\",\"你会后悔的\",\"毫无疑问\",\"当然\",\"相信自己的直觉\",\"这是一个机会\",\"形势不明\",\"先让自己休息\",\"重新考虑\",\"不明智\",\"抓住机会\",\"等待机会\",\"不要做得太过分\",\"保持现状\",\"不要忧虑\",\"有意料之外的事会发生，不妨等待\",\"你会失望的\",\"花更多的时间来决定\",\"你开心就好\"]";

    /**
     * Health topics, each pairing a Chinese display label with the address of that topic's index
     * page.
     */
    public enum HealthMenu {
        ToddlerRecipes("幼儿食谱",
                "http://static.example/UNI_app/zhouyi6_bigshi/qimingdashi6/html/youershipuIndex.html"),
        PostpartumCare("产后护理",
                "http://static.example/UNI_app/zhouyi6_bigshi/qimingdashi6/html/chanhouhuliIndex.html"),
        FruitHealth("水果养生",
                "http://static.example/UNI_app/zhouyi6_bigshi/qimingdashi6/html/shuiguoyangshengIndex.html"),
        BabyHealth("宝宝健康",
                "http://static.example/UNI_app/zhouyi6_bigshi/qimingdashi6/html/baobaojiankangIndex.html"),
        FolkRemedies("民俗偏方",
                "http://static.example/UNI_app/zhouyi6_bigshi/qimingdashi6/html/minjianpianfangIndex.html");

        /**
         * Separate from Enum.name(). ToddlerRecipes.getName() returns the label given to the
         * constructor, while ToddlerRecipes.name() still returns "ToddlerRecipes".
         */
        String name;

        String url;

        HealthMenu(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Tool entries in the same label-and-address shape as HealthMenu. Every address carries the
     * same channel query parameter, so a change to that parameter must be made on all seven lines.
     */
    public enum TOOLS {
         ITEM_01("黄大仙签", "https://fortune.example/huangdaxian/index?channel=sw_njfh_00001"),
         ITEM_02("我的婚姻", "https://fortune.example/nihetagaijixuma/index?channel=sw_njfh_00001"),
         ITEM_03("八字合婚", "https://fortune.example/bazihehun/index?channel=sw_njfh_00001"),
         ITEM_04("六爻神卦", "https://fortune.example/liuyaoshengua/index?channel=sw_njfh_00001"),
         ITEM_05("紫薇斗数", "https://fortune.example/ziweidoushu/index?channel=sw_njfh_00001"),
         ITEM_06("宝宝起名", "https://naming.example/liyilinqiming/index?channel=sw_njfh_00001"),
         ITEM_07("奇门遁甲", "https://fortune.example/qimendunjia/index?channel=sw_njfh_00001");

        String name;

        String url;

        TOOLS(String name, String url) {
            this.name = name;
            this.url = url;
        }

        /**
         * Returns the constructor's label, not the constant's identifier. For example,
         * ITEM_03.getName() gives "八字合婚" rather than "ITEM_03".
         */
        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
