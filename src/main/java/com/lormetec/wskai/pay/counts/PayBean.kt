/*
 * Holds one payment order's amounts, flag, content, type and ticket data as plain fields that
 * start as null or 0. Each constructor fills a different subset: the flag alone, the three money
 * amounts, or the flag with the need-pay amount, origin amount and content. The var fields that no
 * constructor takes, such as orderType, goodsType, ticketType and ticketId, keep their defaults
 * until they are assigned.
 */
package com.lormetec.wskai.pay.counts

class PayBean {
    var flag: String? = null
    var needPayMoney: String? = null
    var favourableMoney: String? = null
    var originMoney: String? = null
    var orderContent: String? = null
    var orderType: String? = null
    var goodsType: Int = 0
    var batchOrder: String? = null
    val retrieveGroup: String? = null
    val renewVipGroup: String? = null
    private val discount: String? = null
    val adUpgId: String? = null
    var payBiJson: String? = null
    private val randomCoupon: Int = 0
    var ticketType = 0
    var ticketId: String? = null

    constructor(flag: String?) {
        this.flag = flag
    }

    constructor(needPayMoney: String?, favourableMoney: String?, originMoney: String?) {
        this.needPayMoney = needPayMoney
        this.favourableMoney = favourableMoney
        this.originMoney = originMoney
    }

    /**
     * This constructor takes no favourable amount and sets it to an empty string instead of
     * leaving it null.
     */
    constructor(flag: String?, needPayMoney: String?, originMoney: String?, orderContent: String?) {
        this.flag = flag
        this.needPayMoney = needPayMoney
        favourableMoney = ""
        this.originMoney = originMoney
        this.orderContent = orderContent
    }

    override fun toString(): String {
        return "PayBean(flag=$flag, needPayMoney='$needPayMoney', favourableMoney='$favourableMoney', " +
            "originMoney='$originMoney', orderContent=$orderContent, orderType=$orderType, " +
            "batchOrder=$batchOrder, retrieveGroup=$retrieveGroup, renewVipGroup=$renewVipGroup, " +
            "discount=$discount, randomCoupon=$randomCoupon, goodsType=$goodsType, adUpgId=$adUpgId, " +
            "payBiJson=$payBiJson, ticketType=$ticketType, ticketId=$ticketId)"
    }
}
