package br.com.eldatec.core.command

/**
 * Outcome of a model call, posted to the view model through a SingleLiveEvent. Open rather than
 * sealed, so a `when` over it may handle only the cases it cares about.
 */
abstract class BaseCommand {

    // Carries the result; callers cast it to the type they asked for.
    class Success(val any: Any?) : BaseCommand()

    class Error : BaseCommand()

    class BadRequest : BaseCommand()

    class NoContent : BaseCommand()

    class Unauthorized : BaseCommand()

    class UserAlreadyRegistered : BaseCommand()

    class NotAcceptable : BaseCommand()

    // The reason the backend gave for refusing.
    class NotAcceptableWithMsg(val error: String) : BaseCommand()

    // toString gives the message, so observers can post it straight to the screen.
    class Exception(val text: String) : BaseCommand() {
        override fun toString(): String = text
    }
}
