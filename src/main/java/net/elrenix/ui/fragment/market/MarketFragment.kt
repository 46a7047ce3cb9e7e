/*
 * Only inflates its layout; the inherited initView and floating-button handlers stay empty, so
 * this page reacts to neither.
 */
package net.elrenix.ui.fragment.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.elrenix.R
import net.elrenix.ui.fragment.BaseFragment

/** Page 2 of the main screen. */
class MarketFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_market, container, false)
}
