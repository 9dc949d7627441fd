/*
 * Holds one FAQ row: it looks up the question and answer text views once when created, and bind
 * copies a Faq's two fields into them.
 */
package br.com.eldatec.help.presentation.view.custom

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Faq

class FaqHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val question: TextView = itemView.findViewById(R.id.question)
    val answer: TextView = itemView.findViewById(R.id.answer)

    fun bind(faq: Faq) {
        question.text = faq.question
        answer.text = faq.answer
    }
}
