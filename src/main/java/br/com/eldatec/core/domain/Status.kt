/*
 * Status values, each tied to a fixed numeric id; the ids are not contiguous.
 */
package br.com.eldatec.core.domain

enum class Status(val id: Int) {
	ABERTA(2),
	CONFIRMADA(3),
	CANCELADA(4),
	FINALIZADA(5),
	PAGA(6),
	CANCELADA_CLIENTE(7),
	ONIBUS_CHEIO(8),
	SUGESTAO_EM_ANALISE(11),
	SUGESTAO_ACEITA(12),
	GRUPO_FECHADO(14),
	AGUARDANDO_PAGAMENTO(15)
}
