package com.android.app.cloud.data

/** One offer of the cloud-phone price list, as the server sends it. */
class CloudOrder {
    var selected = false
    var orderId = 0
    var orderName: String = ""
    var orderType: String = ""
    var orderCurrentPrice: String = ""
    var orderDsc: String = ""
}
