/*
 * Room row of user_configs that maps one unique key to a string value.
 */
package com.fenvivel.cityevents.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_configs")
data class UserConfigPair(@PrimaryKey var key:String, var value:String)
