/*
 * Fills one booking row from a TripsMapped value and wires its clicks: the button reports the
 * booking code through selected, and a tap on the row reports it through detail. Status text and
 * colour, date, hour, code and destination are copied as given, and a rounded city picture is
 * loaded only when showImages was set.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.core.common.PhotoHelper
import br.com.eldatec.core.domain.Status
import br.com.eldatec.trips.presentation.view.mapper.TripsMapped
import br.com.eldatec.R
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import org.jetbrains.anko.textColorResource

class BookingHolder(itemView: View,
                    val selected: (String) -> Unit,
                    val detail: (String) -> Unit,
                    val showImages: Boolean
) : RecyclerView.ViewHolder(itemView) {

    val layout: ConstraintLayout = itemView.findViewById(R.id.layout)
    val status: TextView = itemView.findViewById(br.com.eldatec.R.id.status)
    val date: TextView = itemView.findViewById(br.com.eldatec.R.id.date)
    val hour: TextView = itemView.findViewById(br.com.eldatec.R.id.hour)
    val destination: TextView = itemView.findViewById(br.com.eldatec.R.id.destination)
    val code: TextView = itemView.findViewById(br.com.eldatec.R.id.code)
    val photo: ImageView = itemView.findViewById(br.com.eldatec.R.id.city)
    val ticket: Button = itemView.findViewById(br.com.eldatec.R.id.button)

    fun bind(mapped: TripsMapped) {
        status.text = mapped.status
        status.textColorResource = mapped.statusColor
        date.text = mapped.date
        hour.text = mapped.hour
        code.text = mapped.code
        destination.text = mapped.destination
        // Listeners are set on every bind and replace those of the row the holder showed before,
        // so each click reports the code bound last.
        ticket.setOnClickListener { selected(mapped.code) }
        // The button is hidden for the AGUARDANDO_PAGAMENTO status, and INVISIBLE keeps its space
        // so the row layout does not shift.
        if(mapped.statusId == Status.AGUARDANDO_PAGAMENTO.id) {
            ticket.visibility = View.INVISIBLE
        } else {
            ticket.visibility = View.VISIBLE
        }
        layout.setOnClickListener { detail(mapped.code) }
        if (showImages) {
            val transformation = RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)
            // The file name is the arrival id plus .jpg, so arrivalId 42 asks for 42.jpg; corners
            // are rounded with radius 20 and no margin.
            PhotoHelper.changePhoto("${mapped.arrivalId}.jpg", photo, transformation, "cities")
        }
    }
}
