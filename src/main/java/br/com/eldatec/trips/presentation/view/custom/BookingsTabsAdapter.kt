/*
 * Supplies four fixed pages and their tab titles to a FragmentPagerAdapter that resumes only the
 * page in view. getItem and getPageTitle map positions in the same order, so a new page needs a
 * branch in both and a higher value from getCount.
 */
package br.com.eldatec.trips.presentation.view.custom

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import br.com.eldatec.trips.presentation.view.BookingFinishedFragment
import br.com.eldatec.trips.presentation.view.BookingGroupsFragment
import br.com.eldatec.trips.presentation.view.BookingPendingFragment
import br.com.eldatec.wallet.presentation.view.WalletFragment

/**
 * Pages of the trips tab: upcoming bookings, past bookings, group suggestions and the wallet.
 */
class BookingsTabsAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = 4

    /**
     * Positions 3 and above all give the wallet, so getCount's 4 is what makes index 3 the last
     * page.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> BookingPendingFragment()
        1 -> BookingFinishedFragment()
        2 -> BookingGroupsFragment()
        else -> WalletFragment()
    }

    override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> "Próximas"
        1 -> "Anteriores"
        2 -> "Sugestões"
        else -> "Carteira"
    }
}
