package br.com.eldatec.account.presentation.model

import br.com.eldatec.account.presentation.model.outcomming.CustomerOutcomming
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.domain.Customer

/**
 * Every call returns a new event that receives a single BaseCommand with the outcome.
 */
interface IAccountModel {
  suspend fun getUser(): SingleLiveEvent<BaseCommand>

  suspend fun addCustomer(customer: CustomerOutcomming): SingleLiveEvent<BaseCommand>

  suspend fun savePhone(phone: String): SingleLiveEvent<BaseCommand>

  suspend fun getCustomer(): SingleLiveEvent<BaseCommand>

  suspend fun updateCustomer(customer: Customer): SingleLiveEvent<BaseCommand>
}
