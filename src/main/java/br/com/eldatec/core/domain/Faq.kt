/*
 * Mutable question-and-answer pair; both fields default to empty strings.
 */
package br.com.eldatec.core.domain

data class Faq(
    var question: String = "",
    var answer: String = ""
)
