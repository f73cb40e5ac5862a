/*
 * Holds one Gson-mapped transaction entry with four text fields, price, quantity, amount and a
 * date value, and gives value-based equals, hashCode and toString over all eight. The four strings
 * are lateinit, so any of those three methods throws UninitializedPropertyAccessException while
 * one of them is unset.
 */
package com.sollenex.xueying.trade.model

import com.google.gson.annotations.Expose

class AssetTransactionsInfo {
    @Expose
    lateinit var name: String
    @Expose
    lateinit var symbol: String
    @Expose
    lateinit var etype: String
    @Expose
    lateinit var action: String
    /**
     * The doubles start at 0.0 and keep that value when the JSON omits them, so a missing price
     * cannot be told apart from a zero one.
     */
    @Expose
    var price: Double = 0.toDouble()
    @Expose
    var quantity: Double = 0.toDouble()
    @Expose
    var amount: Double = 0.toDouble()
    @Expose
    var date: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssetTransactionsInfo) return false

        // The doubles use compareTo, so NaN values equal each other, in line with hashCode.
        return name == other.name &&
                symbol == other.symbol &&
                etype == other.etype &&
                action == other.action &&
                price.compareTo(other.price) == 0 &&
                quantity.compareTo(other.quantity) == 0 &&
                amount.compareTo(other.amount) == 0 &&
                date == other.date
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + symbol.hashCode()
        result = 31 * result + etype.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + quantity.hashCode()
        result = 31 * result + amount.hashCode()
        // date is a Long, so its hashCode folds the high and low 32 bits together.
        result = 31 * result + date.hashCode()
        return result
    }

    override fun toString() =
            "AssetTransactionsInfo(" +
                    "name=$name, " +
                    "symbol=$symbol, " +
                    "etype=$etype, " +
                    "action=$action, " +
                    "price=$price, " +
                    "quantity=$quantity, " +
                    "amount=$amount, " +
                    "date=$date)"
}
