/*
 * Holds the mutable fields of one order item, with no logic beyond toString. Most strings default
 * to an empty string. firstPrice, displayMode, orderRule, firstOrderRule, firstOrderTime and
 * remark are nullable, so for these "not set" is null rather than "".
 */
package com.lormetec.wskai.shortcut

class OrderItemBean {
    var orderId: String = ""
    var orderCurrentPrice: String = ""
    var orderDiscountPrice: String = ""
    /**
     * Nullable, unlike orderCurrentPrice, so callers must handle null here.
     */
    var firstPrice: String? = null
    var orderTime: String = ""
    var orderTitle: String = ""
    var orderType: String = ""
    var orderUnit: String = ""
    var cornerTxt: String = ""
    var orderContent: String = ""
    var orderName: String = ""
    var orderSubTitle: String = ""
    var orderDsc: String = ""
    var orderDisplayStyle: String = ""
    var isChecked: Boolean = false
    var type: String = ""
    var displayMode: String? = null
    var orderExtra: String = ""
    var orderRule: String? = null
    var firstOrderRule: String? = null
    var firstOrderTime: String? = null
    var originalPrice: String = ""
    var selectable: Boolean = false
    var remark: String? = null

    /**
     * Prints some fields in the form name='value', so a null firstPrice shows as 'null'. The label
     * reads OrderItemNewBean and type appears as ty. orderExtra, originalPrice, selectable and
     * remark are not printed.
     */
    override fun toString(): String {
        return "OrderItemNewBean{" +
                "orderId='" + orderId + '\'' +
                ", orderCurrentPrice='" + orderCurrentPrice + '\'' +
                ", orderDiscountPrice='" + orderDiscountPrice + '\'' +
                ", firstPrice='" + firstPrice + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", orderTitle='" + orderTitle + '\'' +
                ", orderType='" + orderType + '\'' +
                ", orderUnit='" + orderUnit + '\'' +
                ", cornerTxt='" + cornerTxt + '\'' +
                ", orderContent='" + orderContent + '\'' +
                ", orderName='" + orderName + '\'' +
                ", orderSubTitle='" + orderSubTitle + '\'' +
                ", orderDsc='" + orderDsc + '\'' +
                ", orderDisplayStyle='" + orderDisplayStyle + '\'' +
                ", isChecked=" + isChecked +
                ", ty=" + type +
                ", orderRule=" + orderRule +
                ", displayMode=" + displayMode +
                ", firstOrderRule=" + firstOrderRule +
                ", firstOrderTime=" + firstOrderTime +
                '}'
    }
}
