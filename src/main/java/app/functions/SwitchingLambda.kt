package app.functions

import android.app.AlertDialog
import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult

import analytics.AnalyticsTracker

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

import com.revenuecat.purchases.CustomerInfo

import di.KoinModules

import explore.DialogClickHandler
import explore.ExploreDialogListener

import download.DownloadCompleted
import download.DownloadFailed
import download.DownloadProgress
import download.DownloadStarted
import download.DownloadState

import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.explore.ExploreBooksFragment
import `in`.ralmerio.ebookreader.model.RemoteSyncMetadata
import `in`.ralmerio.ebookreader.model.TranslationLanguagePickerData
import `in`.ralmerio.ebookreader.otherApps.models.AppDetail
import `in`.ralmerio.ebookreader.reader.ReaderActivity
import `in`.ralmerio.ebookreader.sync.SyncPage
import `in`.ralmerio.mohit.bible.R

import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.h0_2

import app.bookshelf.CancelDialogListener

import navigation.NavigationFragment

import network.NetworkClient

import org.readium.r2.shared.publication.Link

import reader.BaseReaderFragment
import reader.ReaderFragment

import theme.ReaderColors

import viewmodel.DictionaryViewModel

/**
 * Single-argument callback whose behaviour is selected by [caseId]; [captured] is the value it works on.
 */
class SwitchingLambda(@JvmField val captured: Any?, @JvmField val caseId: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Only cases 16 and 28 consult the module. Every other caseId expects captured to already be a
     * df.c0_2.
     */
    fun resolveType(module: od.z_2): df.c0_2 {
        val captured = this.captured
        return when (caseId) {
            16 -> module.e().g((captured as ld.k_2).u())
            28 -> module.e().q(captured as ld.m_2)
            else -> captured as df.c0_2
        }
    }

    fun isMatching(descriptor: od.c_2): Boolean {
        val captured = this.captured
        return when (caseId) {
            15 -> {
                if (descriptor.h() == 1) {
                    val classDescriptor = descriptor.f_4() as od.f
                    nd.d.j.containsKey(pe.f.g(classDescriptor))
                } else false
            }
            else -> wd.o0_2.j.containsKey(h9.d.p(captured as rd.s0_2))
        }
    }

    override fun invoke(p1: Any?): Any? = when (caseId) {
        0 -> {
            (this.captured as m.j_2).m = true
            Unit
        }
        1 -> {
            val koinApplication = p1 as eh.a_2
            val app = this.captured as Application
            val koin = koinApplication.a
            if ((koin.g as z4.e_2).j(2) && (koin.g as z4.e_2).j(2)) {
                z4.e_2.h(2, "[init] declare Android Context")
            }
            // The context module is loaded first, with override allowed, so the Android Context
            // definition is registered before the application modules.
            val contextModule = lh.a_2(false)
            ah.b_2(app, 0).invoke(contextModule)
            koin.d(listOf(contextModule), true)
            val modules = listOf(
                KoinModules.primaryModule,
                KoinModules.quinaryModule,
                KoinModules.secondaryModule,
                KoinModules.tertiaryModule,
                KoinModules.quaternaryModule
            )
            val timed = (koin.g as z4.e_2).j(2)
            val allowOverride = koinApplication.b
            // Both branches load the same modules with the same override flag. Only the timing log
            // differs.
            if (timed) {
                // Time the module loading when the logger is at this level
                val startTime = System.nanoTime()
                koin.d(modules, allowOverride)
                // Nanoseconds divided by 1E06 give milliseconds as a Double, e.g. 2,500,000 ns
                // becomes 2.5 ms.
                val loadTime = (System.nanoTime() - startTime) / 1E06
                val definitionCount = ((koin.d as hb.z4_2).d as Map<*, *>).size
                z4.e_2.h(2, "loaded $definitionCount definitions in $loadTime ms")
            } else {
                koin.d(modules, allowOverride)
            }
            Unit
        }
        2 -> {
            val state = p1 as DownloadState?
            val fragment = this.captured as ExploreBooksFragment
            val activity = fragment.activity
            // The dialog is created once and reused across states. Without an activity none is
            // created, and every later call below is a null-safe no-op.
            if (activity != null && fragment.progressDialog == null) {
                fragment.progressDialog = ProgressDialog(activity)
            }
            when (state) {
                is DownloadStarted -> {
                    fragment.progressDialog?.setTitle(R.string.downloading_book)
                    fragment.progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    fragment.progressDialog?.isIndeterminate = false
                    // With max 100 the progress value is read as a percentage.
                    fragment.progressDialog?.max = 100
                    fragment.progressDialog?.progress = 0
                    // Not cancelable, so only a failed, completed or null state closes it.
                    fragment.progressDialog?.setCancelable(false)
                    fragment.progressDialog?.show()
                }
                is DownloadFailed -> {
                    fragment.progressDialog?.dismiss()
                    val view = fragment.view
                    if (view != null) {
                        // A detached fragment has no context, so the message falls back to an
                        // empty string.
                        Snackbar.make(view, fragment.context?.resources?.getString(R.string.download_failed) ?: "", Snackbar.LENGTH_SHORT).show()
                    }
                }
                is DownloadProgress -> {
                    // Progress is truncated to an Int, so 42.9 would show as 42.
                    fragment.progressDialog?.setProgress(state.progress.toInt())
                }
                is DownloadCompleted -> {
                    fragment.progressDialog?.dismiss()
                    val hostActivity = fragment.activity
                    if (hostActivity != null) {
                        AlertDialog.Builder(hostActivity).setTitle(R.string.download_completed).setMessage(
                            hostActivity.resources.getString(R.string.download_complete_description)
                        ).setPositiveButton(
                            R.string.open_book, DialogClickHandler(hostActivity, fragment, state, 0)
                        ).setNegativeButton(R.string.dismiss, ExploreDialogListener(fragment, 0)).create().show()
                    }
                }
                // A null state only closes the dialog and shows nothing further.
                null -> {
                    fragment.progressDialog?.dismiss()
                }
                else -> {}
            }
            Unit
        }
        3 -> {
            val appDetail = p1 as AppDetail
            if (ig.b_2.a) {
                val tree = zh.b_2.a
                if (zh.b_2.c.size > 0) {
                    tree.a("Clicked App Tile $appDetail")
                }
            }
            val viewModel = this.captured as DictionaryViewModel
            viewModel.state.tileClicked = true
            // Tiles flagged for custom tabs emit the custom-tab event. All others emit the plain
            // URL event, each with its own analytics label.
            if (appDetail.openInCustomTab) {
                (viewModel.analytics as AnalyticsTracker).track("Open CCT URL for ${appDetail.name}")
                viewModel.openCustomTabEvent.j(appDetail.url)
            } else {
                (viewModel.analytics as AnalyticsTracker).track("Open URL for ${appDetail.name}")
                viewModel.openUrlEvent.j(appDetail.url)
            }
            Unit
        }
        4 -> {
            val link = p1 as Link
            val fragment = this.captured as NavigationFragment
            val publication = fragment.publication
            val locatorFromLink = publication.locatorFromLink(link)
            // A link with no locator does nothing, and no result or analytics event is sent.
            if (locatorFromLink != null) {
                val bundle = Bundle()
                bundle.putParcelable("locator", locatorFromLink)
                // Listeners must register this exact request key and read the locator under
                // "locator".
                fragment.setFragmentResult("fd.h0", bundle)
                (fragment.analytics.value as AnalyticsTracker).track("Open link from navigation screen")
            }
            Unit
        }
        5 -> {
            val colors = p1 as ReaderColors
            val fragment: BaseReaderFragment = this.captured as ReaderFragment
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse.
            fragment.binding.container.setBackgroundColor(Color.parseColor(colors.backgroundColor))
            val titleText = fragment.binding.titleText
            val textColor = colors.textColor
            titleText.setTextColor(Color.parseColor(textColor))
            fragment.binding.subtitleText.setTextColor(Color.parseColor(textColor))
            Unit
        }
        6 -> {
            val hideBanner = p1 as Boolean
            (this.captured as ReaderActivity).findViewById<View>(
                R.id.banner_ad_fragment
            ).setVisibility(if (hideBanner) View.GONE else View.VISIBLE)
            Unit
        }
        7 -> {
            val pickerData = p1 as TranslationLanguagePickerData
            // -1 means no choice yet, matching the -1 checked item below, so the dialog opens with
            // nothing selected. The list listener writes into this ref and the OK handler reads
            // it.
            val selectedLanguageIndex = Ref.IntRef().apply { element = -1 }
            val fragment: Fragment = this.captured as BaseReaderFragment
            val context = fragment.requireContext()
            MaterialAlertDialogBuilder(context)
                .setTitle(fragment.getString(R.string.select_translation_language))
                .setNegativeButton(fragment.getString(R.string.cancel), CancelDialogListener(1))
                .setPositiveButton(fragment.getString(R.string.ok), DialogClickHandler(fragment, selectedLanguageIndex, pickerData, 1))
                .setSingleChoiceItems(
                    pickerData.supportedLanguages.values.toTypedArray<CharSequence>(),
                    -1,
                    ExploreDialogListener(selectedLanguageIndex, 1)
                )
                .create().show()
            Unit
        }
        8 -> {
            val remoteSyncMetadata = p1 as RemoteSyncMetadata?
            val syncPage = this.captured as SyncPage
            // Throws if the binding has been cleared, for instance after the view is destroyed.
            val syncPageBinding = syncPage.binding!!
            val label = syncPage.getString(R.string.last_sync_time)
            val syncTime = if (remoteSyncMetadata != null) {
                // lastSynced is read as epoch milliseconds and shown on a 12-hour clock with AM/PM
                // in the device locale.
                SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(Date(remoteSyncMetadata.lastSynced))
            } else syncPage.context?.resources?.getString(R.string.not_synced) ?: "N/A"
            syncPageBinding.lastSyncText.text = "$label $syncTime"
            Unit
        }
        9 -> {
            val customerInfo = p1 as CustomerInfo
            (this.captured as NetworkClient).onCustomerInfo(customerInfo)
            Unit
        }
        11 -> {
            // Identity check, so a collection that contains itself prints a placeholder instead of
            // recursing into its own toString.
            if (p1 === this.captured as oc.a_2) "(this Collection)" else p1.toString()
        }
        12 -> {
            // Keys and values are both checked by identity against the map, so a self-referencing
            // entry prints "(this Map)" on either side.
            val entry = p1 as Map.Entry<*, *>
            val map = this.captured as oc.g
            "${if (entry.key === map) "(this Map)" else entry.key.toString()}=${
                entry.value.let { if (it !== map) it.toString() else "(this Map)" }
            }"
        }
        13 -> {
            val item = p1 as String
            (this.captured as ArrayList<Any?>).add(item)
            Unit
        }
        14 -> {
            val projection = p1 as fd.a0_2
            val variance = projection.a
            // Variance 0 prints "*" and ignores the type. Otherwise the mapped value picks no
            // prefix, "in " or "out ", and any other value throws.
            if (variance == 0) "*" else projection.b.let { type -> (type as? h0_2)?.e(true) ?: type.toString() }.let { typeText ->
                when (unnamed.b_2.c(variance)) {
                    0 -> typeText
                    1 -> "in ".plus(typeText)
                    2 -> "out ".plus(typeText)
                    else -> throw g2.b0_2(10)
                }
            }
        }
        // Case 15 takes the map lookup inside isMatching. It is false whenever descriptor.h() is
        // not 1.
        15 -> isMatching(p1 as od.c_2)
        16 -> resolveType(p1 as od.z_2)
        17 -> {
            val method = p1 as Method
            // Synthetic methods are always dropped. For enum classes the generated values() with
            // no parameters and valueOf(String) are dropped too, and every other method is kept.
            if (method.isSynthetic) {
                false
            } else if ((this.captured as ud.r_2).a.isEnum) {
                val name = method.name
                if (name == "values") {
                    method.parameterTypes.size != 0
                } else !(name == "valueOf" && Arrays.equals(method.parameterTypes, arrayOf<Class<*>>(String::class.java)))
            } else true
        }
        // caseId 18 falls to the else branch of isMatching, so captured must be an rd.s0_2 here.
        18 -> isMatching(p1 as od.c_2)
        19 -> {
            val fqName = p1 as me.c_2
            val values = (this.captured as wd.g0_2).b as Map<*, *>
            // Insertion order is kept, so when several candidates tie on length the first one from
            // the map's iteration wins.
            val matching = LinkedHashMap<Any?, Any?>()
            for (entry in values.entries) {
                val key = entry.key as me.c_2
                if (fqName == key || (if (fqName.d()) null else fqName.e()) == key) {
                    matching[entry.key] = entry.value
                }
            }
            // Prefer the entry whose package is closest to the requested one
            matching.entries.minByOrNull { candidate ->
                h9.d.s0(candidate.key as me.c_2, fqName).b().length
            }?.value
        }
        20 -> {
            val annotation = p1 as de.a_2
            val context = this.captured as zd.d
            xd.c_2.b(context.c, annotation, context.e)
        }
        21 -> {
            val typeParameter = p1 as ud.f0_2
            val resolver = this.captured as zd.f
            // A type parameter not present in the resolver's map yields null rather than a
            // resolved parameter.
            val index = resolver.d.get(typeParameter) as Int?
            if (index != null) {
                val outerContext = resolver.a
                val childContext = i1.d(outerContext.c as zd.a_2, resolver, outerContext.e as nc.g)
                val owner = resolver.b
                val annotatedContext = ig.b_2.t(childContext, owner.annotations)
                // The stored index is shifted by resolver.c. For example, c = 2 and index 1 give
                // position 3.
                ae.j0_2(annotatedContext, typeParameter, resolver.c + index, owner)
            } else null
        }
        22 -> {
            val member = p1 as ud.a0_2
            if ((this.captured as ae.a_2).b.invoke(member) as Boolean) {
                // The cast assumes member.c() is a Method and throws ClassCastException for
                // anything else.
                val declaringClass = (member.c() as Method).declaringClass
                // Object methods redeclared in interfaces are left out
                val isObjectMethod = if (declaringClass.isInterface) {
                    when (member.d().b()) {
                        "toString" -> (member.h() as ArrayList<*>).isEmpty()
                        "equals" -> {
                            // equals counts as an Object method only when its parameter's
                            // classifier names java.lang.Object. A missing or non-class parameter
                            // type keeps the member.
                            val parameter = oc.w_2.q2(member.h()) as ud.g0_2?
                            val parameterType = parameter?.a as? de.i_2
                            if (parameterType == null) {
                                false
                            } else {
                                val classifier = (parameterType as ud.t_2).b
                                classifier is de.g && ((classifier as de.g) as ud.r_2).d().b() == "java.lang.Object"
                            }
                        }
                        "hashCode" -> (member.h() as ArrayList<*>).isEmpty()
                        else -> false
                    }
                } else false
                !isObjectMethod
            } else false
        }
        23 -> {
            p1 as ef.i_2
            val scope = this.captured as ae.i_2
            ae.o_2(scope.m, scope, scope.k, scope.l != null, scope.t)
        }
        24 -> {
            val builder = p1 as ee.p_2
            // Internal class names use slashes, giving "java/util/Spliterator".
            val className = "java/util/" + "Spliterator"
            val qualifiers = arrayOf<ee.c_2>(ee.j_2.b, ee.j_2.b)
            builder.b(className, qualifiers)
            Unit
        }
        25 -> {
            val descriptor: od.b_2 = p1 as od.c_2
            (descriptor.y().get((this.captured as rd.a1_2).h) as rd.b1_2).type
        }
        26 -> {
            val kotlinClass = p1 as fe.b0_2
            val loader = this.captured as fe.g
            val memberAnnotations = HashMap<Any?, Any?>()
            val propertyConstants = HashMap<Any?, Any?>()
            val annotationParameterDefaults = HashMap<Any?, Any?>()
            val visitor = fe.e_2(loader, memberAnnotations, propertyConstants)
            val klass: Class<*> = (kotlinClass as td.c_2).a
            for (method in klass.declaredMethods) {
                val name = me.f.e(method.name)
                val descriptorBuilder = StringBuilder("(")
                for (parameterType in method.parameterTypes) {
                    descriptorBuilder.append(ud.e_2.b(parameterType))
                }
                // The descriptor is the parameter parts inside parentheses followed by the return
                // part, in the JVM method descriptor shape.
                val desc = descriptorBuilder.append(")").append(ud.e_2.b(method.returnType)).toString()
                val methodVisitor = visitor.a(name, desc)
                for (annotation in method.declaredAnnotations) {
                    val annotationClass = h9.d.E(h9.d.y(annotation))
                    val classId = ud.e_2.a(annotationClass)
                    val source = td.a_2(annotation)
                    val argumentVisitor = methodVisitor.c.a.r(classId, source, methodVisitor.b)
                    if (argumentVisitor != null) {
                        o9.l_2.d0(argumentVisitor, annotation, annotationClass)
                    }
                }
                val parameterAnnotations = method.parameterAnnotations
                for (index in parameterAnnotations.indices) {
                    for (annotation in parameterAnnotations[index]) {
                        val annotationClass = h9.d.E(h9.d.y(annotation))
                        val argumentVisitor = methodVisitor.c(index, ud.e_2.a(annotationClass), td.a_2(annotation))
                        if (argumentVisitor != null) {
                            o9.l_2.d0(argumentVisitor, annotation, annotationClass)
                        }
                    }
                }
                // Closed once per method, only after its own and its parameters' annotations have
                // been visited.
                methodVisitor.a()
            }
            for (constructor in klass.declaredConstructors) {
                val name = me.h.e
                val descriptorBuilder = StringBuilder("(")
                for (parameterType in constructor.parameterTypes) {
                    descriptorBuilder.append(ud.e_2.b(parameterType))
                }
                // Constructors always get the JVM void return descriptor "V", whatever their
                // parameter list.
                val desc = descriptorBuilder.append(")V").toString()
                val methodVisitor = visitor.a(name, desc)
                for (annotation in constructor.declaredAnnotations) {
                    val annotationClass = h9.d.E(h9.d.y(annotation))
                    val classId = ud.e_2.a(annotationClass)
                    val source = td.a_2(annotation)
                    val argumentVisitor = methodVisitor.c.a.r(classId, source, methodVisitor.b)
                    if (argumentVisitor != null) {
                        o9.l_2.d0(argumentVisitor, annotation, annotationClass)
                    }
                }
                val parameterAnnotations = constructor.parameterAnnotations
                // An empty annotation array skips the offset step, so a constructor never yields a
                // negative parameter index from it.
                if (parameterAnnotations.isNotEmpty()) {
                    // Synthetic leading parameters carry no annotations
                    val offset = constructor.parameterTypes.size - parameterAnnotations.size
                    for (index in parameterAnnotations.indices) {
                        for (annotation in parameterAnnotations[index]) {
                            val annotationClass = h9.d.E(h9.d.y(annotation))
                            val argumentVisitor = methodVisitor.c(index + offset, ud.e_2.a(annotationClass), td.a_2(annotation))
                            if (argumentVisitor != null) {
                                o9.l_2.d0(argumentVisitor, annotation, annotationClass)
                            }
                        }
                    }
                }
                methodVisitor.a()
            }
            for (field in klass.declaredFields) {
                val name = me.f.e(field.name)
                val desc = ud.e_2.b(field.type)
                // Field keys join the name and the type descriptor with "#", so two fields
                // differing only in type get distinct keys.
                val signature = fe.e0_2(name.b() + "#" + desc)
                val fieldAnnotations = ArrayList<Any?>()
                for (annotation in field.declaredAnnotations) {
                    val annotationClass = h9.d.E(h9.d.y(annotation))
                    val classId = ud.e_2.a(annotationClass)
                    val source = td.a_2(annotation)
                    val argumentVisitor = visitor.a.r(classId, source, fieldAnnotations)
                    if (argumentVisitor != null) {
                        o9.l_2.d0(argumentVisitor, annotation, annotationClass)
                    }
                }
                // Only fields with at least one recorded annotation get an entry.
                if (fieldAnnotations.isNotEmpty()) {
                    visitor.b.put(signature, fieldAnnotations)
                }
            }
            fe.a_2(memberAnnotations, propertyConstants, annotationParameterDefaults)
        }
        27 -> {
            (this.captured as kf.g).add(p1)
            Unit
        }
        // Any caseId other than 16 or 28 makes resolveType return captured cast to df.c0_2,
        // ignoring the module argument.
        28 -> resolveType(p1 as od.z_2)
        else -> resolveType(p1 as od.z_2)
    }
}
