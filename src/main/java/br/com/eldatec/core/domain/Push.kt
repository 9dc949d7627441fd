/*
 * Holds a push message's title, body, topic and id as strings.
 */
package br.com.eldatec.core.domain

data class Push(var title: String, var body: String, var topic: String, var id: String)
