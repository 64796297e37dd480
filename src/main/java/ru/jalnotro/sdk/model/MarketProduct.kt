/*
 * Catalog product that implements MarketItem with a hand-written Parcelable form. writeToParcel
 * and Creator.createFromParcel must keep the same field order: four strings, the Cost, three
 * boolean ints, then a flag and an optional Promotion. Changing one side alone corrupts every
 * field read after the change.
 */
package ru.jalnotro.sdk.model

import android.os.Parcel
import android.os.Parcelable

data class MarketProduct(
    override val guid: String,
    val id: String,
    val name: String,
    val description: String,
    override val cost: Cost,
    val isActive: Boolean,
    val isPurchaseAvailable: Boolean,
    val isPersonalized: Boolean,
    override val promotion: Promotion?
) : MarketItem {
    /**
     * Fixed at 0 for every MarketProduct.
     */
    override val productType: Int
        get() = 0

    /**
     * Mixes the fields in declaration order with multiplier 31; each boolean adds 1 or 0, and a
     * null promotion adds 0.
     */
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + cost.hashCode()
        result = 31 * result + (if (isActive) 1 else 0)
        result = 31 * result + (if (isPurchaseAvailable) 1 else 0)
        result = 31 * result + (if (isPersonalized) 1 else 0)
        result = 31 * result + (promotion?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MarketProduct(" +
                "guid=$guid, " +
                "id=$id, " +
                "name=$name, " +
                "description=$description, " +
                "cost=$cost, " +
                "isActive=$isActive, " +
                "isPurchaseAvailable=$isPurchaseAvailable, " +
                "isPersonalized=$isPersonalized, " +
                "promotion=$promotion" +
                ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(this.guid)
        parcel.writeString(this.id)
        parcel.writeString(this.name)
        parcel.writeString(this.description)
        // Cost writes its own fields inline here, so Creator must read them back with Cost.CREATOR
        // at the same point.
        cost.writeToParcel(parcel, flags)
        // Booleans are written as 1 or 0; the reader treats any non-zero int as true.
        parcel.writeInt(if (this.isActive) 1 else 0)
        parcel.writeInt(if (this.isPurchaseAvailable) 1 else 0)
        parcel.writeInt(if (this.isPersonalized) 1 else 0)
        // A leading 0 or 1 flag tells the reader whether Promotion data follows and should be
        // consumed.
        if (promotion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            promotion.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<MarketProduct> {
        override fun createFromParcel(parcel: Parcel): MarketProduct {
            return MarketProduct(
                guid = parcel.readString()!!,
                id = parcel.readString()!!,
                name = parcel.readString()!!,
                description = parcel.readString()!!,
                cost = Cost.CREATOR.createFromParcel(parcel),
                isActive = parcel.readInt() != 0,
                isPurchaseAvailable = parcel.readInt() != 0,
                isPersonalized = parcel.readInt() != 0,
                promotion = if (parcel.readInt() == 0) {
                    null
                } else {
                    Promotion.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<MarketProduct?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MarketProduct> = Creator()
    }
}
