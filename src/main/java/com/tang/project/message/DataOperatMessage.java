/*
 * Event payload that pairs an integer operation code with an optional data object and an optional
 * list position. The public constants name the codes that senders and receivers agree on. A
 * receiver reads getType to pick the case and casts getObject to whatever that code carries.
 * Nothing is validated, so any int may be stored as the type.
 */
package com.tang.project.message;

public class DataOperatMessage {

    /**
     * 删除类型
     */
    public static final int DELETE = 1;
    /**
     * 添加类型
     */
    public static final int ADD = 2;
    /**
     * 更新类型
     */
    public static final int UPDATE = 3;
    /**
     * 保存最新
     */
    public static final int INSERT = 4;

    public static final int SEARCH = 5;

    public static final int USER_STATE_UPDATE = 6;
    /**
     * 文档生成完毕
     */
    public static final int SAVE_FINLISH = 0x0B;

    /**
     * 支付成功
     */
    public static final int PAY_SUCCESS = 0x0C;

    /**
     * 回到月历界面
     */
    public static final int BACK_TO_MONTH_CALENDAR = 0x0E;

    /**
     * 心率数据同步完毕
     */
    public static final int UPDATE_RECORD = 0x0F;

    /**
     * 检查心率设置
     */
    public static final int UPDATE_RECORD_SETTING = 0x10;

    /**
     * 更新星座
     */
    public static final int UPDATE_CONSTELLATION = 0x11;


    public static final int UPDATE_READ = 0x12;

    /**
     * 销毁消息
     */
    public static final int DESTROY = 0x14;

    public static final int STATIC_NUM = 0x16;

    public static final int DYNAMIC_NUM = 0x16;
    /**
     * 更新日程
     */
    public static final int SCHEDULE = 0x17;
    /**
     * 更新备忘录颜色
     */
    public static final int SCHEDULE_COLOR = 0x18;
    /**
     * 删除所有备忘录
     */
    public static final int SCHEDULE_DELETE = 0x19;

    public static final int MEMO = 0x1A;
    /**
     * 删除日程
     */
    public static final int SCHEDULE_ADD_DELETE = 0x1B;

    /**
     * 操作类型
     */
    private int type = 0;
    /**
     * 操作数据对象
     */
    public Object object;

    /**
     * Stays -1 when a constructor without a position is used, so -1 means no list row was given.
     */
    private int itemPosition = -1;


    /**
     * Type-only message: object stays null and itemPosition stays -1.
     */
    public DataOperatMessage(int type) {
        this.type = type;
    }

    public DataOperatMessage(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    /**
     * For example (DELETE, 3, item) stores type 1, position 3 and the item.
     */
    public DataOperatMessage(int type, int itemPosition, Object object) {
        this.type = type;
        this.object = object;
        this.itemPosition = itemPosition;
    }

    public Object getObject() {
        return object;
    }

    /**
     * The object field is also public, so it can be changed without this setter.
     */
    public void setObject(Object object) {
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }
}
