package reader

import org.readium.r2.navigator.pdf.PdfNavigatorFragment

/** Hosts the PDF navigator of the open book. */
class PdfReaderFragment : PageReaderFragment(PdfNavigatorFragment::class.java, { publication, start -> PdfNavigatorFragment.createFactory(publication, start) })
