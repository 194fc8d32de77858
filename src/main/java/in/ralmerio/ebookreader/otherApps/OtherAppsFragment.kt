/*
 * Shows other apps in a three-column grid and reacts to view-model events by launching intents or
 * showing toasts. The binding lives only between onCreateView and onDestroyView, and every
 * LiveData observer is tied to the view lifecycle, so it stops with the view. Each resume reports
 * the screen to analytics.
 */
package `in`.ralmerio.ebookreader.otherApps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import `in`.ralmerio.mohit.bible.databinding.FragmentOtherAppsBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class OtherAppsFragment : Fragment() {
    private var binding: FragmentOtherAppsBinding? = null
    private val viewModel by viewModel<OtherAppsViewModel>()

    private val adsLazy = inject<AdsViewModel>()
    private val purchaseLazy = inject<PurchaseViewModel>()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstance: Bundle?
    ): View? {
        binding = FragmentOtherAppsBinding.inflate(inflater, container, false)

        with(binding!!){
            with(otherAppsRecyclerView){
                val recycler = this
                // context!! throws if the fragment is not attached.
                layoutManager = GridLayoutManager(this@OtherAppsFragment.context!!, 3)

                // A fresh adapter is built for every emitted list instead of updating the existing
                // one.
                viewModel.otherApps.observe(viewLifecycleOwner) { apps ->
                    recycler.adapter = OtherAppsAdapter(apps)
                }
            }

            with(viewModel){
                openAppEvent.observe(viewLifecycleOwner){ intent ->
                    startActivity(intent)
                }
                messageEvent.observe(viewLifecycleOwner){ message ->
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                }
            }
        }


        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view hierarchy; binding!! after this
        // point would throw.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        with(viewModel){
            analytics.trackScreen(getGAScreenName())
            appState.enabled = false
        }
    }

    private fun getGAScreenName() = "Other Apps"

}
