/*
 * Holds one voice sound's display title, file path and done flag, and orders entries by a fixed
 * list of known prompt names. Each new entry looks up its title's index in a list shared by every
 * instance. A title not found is appended to that list, so it gets an index past the known names,
 * in order of first appearance. compareTo then subtracts these indices to sort entries.
 */
package com.cyvavia.voice.data

import com.cyvavia.voice.helpers.FormatHelper

class FileListEntry(strTitle: String, val destFile: String, val isDone: Boolean) : Comparable<FileListEntry> {

    companion object {

        private const val UNKNOWN_PRIORITY = -1

        private val mItems: Array<CharSequence> = arrayOf("Test", "Turn left",
                "Turn right", "Bear left", "Bear right",
                "Keep left", "Keep right", "Straight", "Arrive",
                "Arrive ahead", "Sharp left", "Sharp right",
                "Follow route for", "Take exit", "Take exit left",
                "Take exit right", "Take exit x", "Then",
                "Then immediately", "And go along", "Rb",
                "Rb cross", "Rb exit 1", "Rb exit 2",
                "Rb exit 3", "Rb exit 4", "Rb exit 5",
                "Make uturn", "Try uturn", "Waypoint", "Meter",
                "Meter 2", "Meters", "Kilometer", "Kilometer 2",
                "Kilometers", "Kmh", "After 50m", "After 80m",
                "After 100m", "After 200m", "After 300m",
                "After 400m", "After 500m", "After 600m",
                "After 700m", "After 800m", "After 900m",
                "After 1km", "After 2km", "After 5km", "Yard",
                "Yard 2", "Yards", "Mile", "Mile 2",
                "Miles", "Mph", "After 50y", "After 80y",
                "After 100y", "After 200y", "After 300y",
                "After 400y", "After 500y", "After 600y",
                "After 700y", "After 800y", "After 900y",
                "After 1mi", "After 2mi", "After 5mi",
                "Destination left", "Destination right", "Take ferry",
                "Take motorway", "Railway", "Rb exit 6",
                "Rb exit 7", "Rb exit 8", "Rb exit 9",
                "Rb exit 10", "Rb left", "Rb right", "Rb round",
                "At road end", "Ahead exit", "Ahead exit left",
                "Ahead exit right", "Ahead keep left", "Ahead keep right",
                "Ahead ferry", "Ahead frontier", "Stay left lane",
                "Stay right lane")

        /**
         * Mutable copy shared by all instances; it grows by one with each new unknown title and is
         * never trimmed.
         */
        private val mItemsList = ArrayList(mItems.asList())

        /**
         * Appends .pcm to the whole path, so /x/a.wav becomes /x/a.wav.pcm.
         */
        fun getPcmFile(path: String): String {
            return "$path.pcm"
        }
    }

    val title: String
    private var priority = UNKNOWN_PRIORITY
    private val pcmFile: String

    // Titles not in the known list are appended to it, so they sort after the known ones
    private val priorityValue: Int
        get() {
            // Example: "Turn left" gives 1. The first unknown title gets 95, the list's starting
            // size, and a later new title gets 96.
            var priority = mItemsList.indexOf(title)
            if (priority == -1) {
                priority = mItemsList.size
                mItemsList.add(title)
            }
            return priority
        }

    init {
        // The title must match a list entry exactly, including case, to get its known position.
        title = FormatHelper.createNameFromFile(strTitle)
        pcmFile = getPcmFile(destFile)
        // Always 0 or more after this, because a failed lookup is replaced by the list size.
        priority = priorityValue
    }

    /**
     * Ascending by index: "Turn left" (1) minus "Turn right" (2) gives -1, so "Turn left" sorts
     * first.
     */
    override fun compareTo(other: FileListEntry): Int {
        return if (priority == UNKNOWN_PRIORITY) {
            1
        } else when (val p = other.priority) {
            UNKNOWN_PRIORITY -> -1
            else -> priority - p
        }
    }
}
