/*
 * Lets Room store a Date as an epoch-millisecond Long and read it back.
 */
package app.playback.model

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {

    @TypeConverter
    fun toTimestamp(date: Date): Long = date.time

    @TypeConverter
    fun fromTimestamp(millis: Long): Date = Date(millis)

}
