/*
 * Shows one flash card as a two-sided view, with the question on cardView and the answer on
 * cardBack. newInstance stores the card as JSON in the arguments, and onCreateView parses it, may
 * swap its sides, fills the text views, loads images from the assets JSON in Prefs and applies
 * each side's design. A click on either button runs onCardClicked, which rotates both sides by 180
 * degrees and swaps their visibility halfway through, tracking the visible side in cardView's tag.
 * touchCount caps the flips at card.turnsCount(), and resetRotation clears it and returns the card
 * to its front.
 */
package com.renvavik.android.fragments

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvavik.android.R
import com.renvavik.android.activities.CardsActivity
import com.renvavik.android.activities.ZoomImageActivity
import com.renvavik.android.activities.log
import com.renvavik.android.models.Card
import com.renvavik.android.models.RhythmAssets
import com.renvavik.android.utils.Prefs
import java.util.Random

class CardFragment : Fragment()
{
  companion object
  {
    // The card travels as JSON under the "card" key, and onCreateView rebuilds it with
    // Card.fromJson.
    fun newInstance(card: Card): CardFragment
    {
      val fragment = CardFragment()
      val args = Bundle()
      args.putString("card", card.toJson())
      fragment.arguments = args

      return fragment
    }
  }

  var card: Card? = null

  var text: TextView? = null
  var textOverlay: TextView? = null
  var textOnly: TextView? = null
  var textBack: TextView? = null
  var textOverlayBack: TextView? = null
  var textOnlyBack: TextView? = null

  var image: ImageView? = null
  var imageBack: ImageView? = null

  var zoomFront: ImageButton? = null
  var zoomBack: ImageButton? = null

  var cardView: RelativeLayout? = null
  var cardBack: RelativeLayout? = null

  var button: Button? = null
  var buttonBack: Button? = null

  /**
   * Kept as a field so that onDestroyView can recycle it and the back zoom button can hand it to
   * ZoomImageActivity.
   */
  var answerBitmap: Bitmap? = null

  /**
   * Handler() binds to the looper of the thread that constructs the fragment, and the delayed flip
   * steps run there.
   */
  val handler = Handler()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
  {
    val view = inflater.inflate(R.layout.fragment_card, container, false)

    arguments?.let {
      if (it.containsKey("card")) {
        it.getString("card")?.let {
          card = Card.fromJson(it)

          // The swap acts on the freshly parsed card before any view is filled, and the card is
          // parsed again on each view creation, so the coin is tossed again every time.
          card!!.let {
            // Reversible cards randomly swap question and answer
            if (it.isReverceable && Random().nextBoolean()) {
              val q = it.q
              it.q = it.a
              it.a = q
            }
            log("=== CARD === ${it.type}")
            log("Q: ${it.question?.toString()}")
            log("A: ${it.answer?.toString()}")
            log("========================================")
          }
        }
      }
    }

    text = view.findViewById(R.id.text)
    textOverlay = view.findViewById(R.id.textOverlay)
    textOnly = view.findViewById(R.id.textOnly)

    textBack = view.findViewById(R.id.textBack)
    textOverlayBack = view.findViewById(R.id.textOverlayBack)
    textOnlyBack = view.findViewById(R.id.textOnlyBack)

    addTextShadow(textOnly)
    addTextShadow(text)
    addTextShadow(textOverlay)

    addTextShadow(textBack)
    addTextShadow(textOverlayBack)
    addTextShadow(textOnlyBack)

    // A missing card or side gives an empty string, so those text views show nothing and the
    // length check below centers them.
    val qText = card?.question?.text ?: ""
    val aText = card?.answer?.text ?: ""

    text?.text = qText
    textOverlay?.text = qText
    textOnly?.text = qText
    textBack?.text = aText
    textOverlayBack?.text = aText
    textOnlyBack?.text = aText

    // Texts under 150 characters are centered, so a 149-character question is centered while a
    // 150-character one keeps the layout's gravity.
    if (qText.length < 150) {
      text?.gravity = Gravity.CENTER
      textOverlay?.gravity = Gravity.CENTER
      textOnly?.gravity = Gravity.CENTER
    }

    if (aText.length < 150) {
      textBack?.gravity = Gravity.CENTER
      textOverlayBack?.gravity = Gravity.CENTER
      textOnlyBack?.gravity = Gravity.CENTER
    }

    button = view.findViewById(R.id.button)
    button?.setOnClickListener { onCardClicked() }

    buttonBack = view.findViewById(R.id.buttonBack)
    buttonBack?.setOnClickListener { onCardClicked() }

    cardView = view.findViewById(R.id.cardView)
    cardBack = view.findViewById(R.id.cardViewBack)

    // This must run after cardView and cardBack are looked up, because it positions them; it
    // changes nothing unless the card isQA.
    resetRotation()

    image = view.findViewById(R.id.image)
    imageBack = view.findViewById(R.id.imageBack)

    // Setting a long-click listener makes a view long-clickable, so setLongClickable(false) has to
    // come after it to take effect.
    image?.setOnLongClickListener(ConsumeLongClick())
    image?.setLongClickable(false)

    imageBack?.setOnLongClickListener(ConsumeLongClick())
    imageBack?.setLongClickable(false)

    // Both zoom buttons start hidden and are shown only when the matching bitmap loads below.
    zoomFront = view.findViewById(R.id.zoomFront)
    zoomFront?.visibility = View.GONE
    zoomBack = view.findViewById(R.id.zoomBack)
    zoomBack?.visibility = View.GONE

    // With no assets JSON saved, no images load and both zoom buttons stay hidden; activity!!
    // throws if the fragment is detached.
    Prefs(this@CardFragment.activity!!).assetsJson?.let {
      val assets = RhythmAssets.fromJson(it)

      card?.getBitmap(assets, true)?.let { bitmap ->
        image?.setImageBitmap(bitmap)
        zoomFront?.visibility = View.VISIBLE
        zoomFront?.setOnClickListener {
          ZoomImageActivity.setBitmap(bitmap)
          startActivity(Intent(this@CardFragment.activity!!, ZoomImageActivity::class.java))
        }
      }
      answerBitmap = card?.getBitmap(assets, false)
      answerBitmap?.let {
        imageBack?.setImageBitmap(it)
        zoomBack?.visibility = View.VISIBLE
        zoomBack?.setOnClickListener {
          // This reads the answerBitmap field at click time rather than the captured value.
          ZoomImageActivity.setBitmap(answerBitmap)
          startActivity(Intent(this@CardFragment.activity!!, ZoomImageActivity::class.java))
        }
      }
    }

    // Design values 1 to 4 choose which text and image views show; any other value, null included,
    // leaves the layout's visibilities as they are.
    makeDesignQ(card?.question?.design)
    makeDesignA(card?.answer?.design)

    return view
  }

  /**
   * The zoom button is shown when the bitmap exceeds the view in either dimension; for example, an
   * 800x600 bitmap in a 400x400 view shows it, and a null view counts as 0x0.
   */
  fun prepareZoom(bitmap: Bitmap, image: ImageView?, button: ImageButton?)
  {
    val bw = bitmap.width
    val bh = bitmap.height
    val iw = image?.width ?: 0
    val ih = image?.height ?: 0

    if (bw <= iw && bh <= ih) {
      button?.visibility = View.GONE
    } else {
      button?.visibility = View.VISIBLE
    }
  }

  /**
   * The front is put at 0 degrees and visible, the back at 180 degrees and hidden, and tag true
   * marks the front as showing; clearing touchCount allows a fresh set of flips.
   */
  fun resetRotation()
  {
    log("reset rotation")
    touchCount = 0

    if (card?.isQA ?: false) {
      cardView?.rotationY = 0F
      cardView?.visibility = View.VISIBLE
      cardView?.tag = true
      cardBack?.rotationY = 180F
      cardBack?.visibility = View.INVISIBLE
    }
  }

  override fun onDestroyView()
  {
    // Only the answer bitmap is released here, and it is cleared so nothing reuses it after
    // recycling.
    answerBitmap?.recycle()
    answerBitmap = null

    super.onDestroyView()
  }

  override fun onDestroy()
  {
    super.onDestroy()
  }

  fun isLandscape(): Boolean
  {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  }

  var touchBlocked = false
  var touchCount = 0

  /**
   * touchBlocked rejects clicks during the 600 ms flip, and touchCount stops flipping after
   * turnsCount() flips, or at once when there is no card. Each flip adds 180 degrees to the
   * current angles, so the front goes from 0 to 180 and the back from 180 to 360 on the first
   * flip.
   */
  fun onCardClicked()
  {
    if (touchBlocked) return
    if (touchCount >= (card?.turnsCount() ?: 0)) return

    touchBlocked = true
    touchCount++

    val landscape = isLandscape()

    val questionRotation = cardView?.rotationY ?: 0F
    val answerRotation = cardBack?.rotationY ?: 0F

    val questionTarget = questionRotation + 180F
    val answerTarget = answerRotation + 180F

    val questionAnimator = cardView?.animate()
    val answerAnimator = cardBack?.animate()

    questionAnimator?.rotationY(questionTarget)?.setDuration(600)
    answerAnimator?.rotationY(answerTarget)?.setDuration(600)

    // In landscape both sides also shrink to a tenth during the flip and grow back to full size
    // after the halfway swap.
    if (landscape) {
      questionAnimator?.scaleX(.1f)?.scaleY(.1f)
      answerAnimator?.scaleX(.1f)?.scaleY(.1f)
    }

    questionAnimator?.start()
    answerAnimator?.start()

    // Halfway through the flip, swap which side is visible
    handler.postDelayed({
      // A missing tag is treated as the front showing. Then true hides the front and shows the
      // back, and false does the reverse, and the tag is inverted for the next flip.
      if (cardView?.tag == null) {
        cardView?.tag = true
      }

      val side = cardView?.tag as Boolean
      cardView?.tag = !side

      log("$side $side")

      cardView?.visibility = if (side) View.INVISIBLE else View.VISIBLE
      cardBack?.visibility = if (side) View.VISIBLE else View.INVISIBLE

      if (landscape) {
        cardView?.animate()?.scaleX(1f)?.scaleY(1f)?.start()
        cardBack?.animate()?.scaleX(1f)?.scaleY(1f)?.start()
      }
    }, 600 / 2)

    // Clicks are allowed again only after the full 600 ms animation has run.
    handler.postDelayed(
      {
        touchBlocked = false
      },
      600)

    // Each accepted flip notifies a hosting CardsActivity; any other host is not told.
    val activity = this@CardFragment.activity

    if (activity is CardsActivity) {
      activity.onReturnButtonClicked(true)
    }
  }

  fun addTextShadow(textView: TextView?)
  {
    // Radius 1 with no offset gives an even dark outline; 0xff000000 is opaque black in ARGB.
    textView?.setShadowLayer(1f, 0f, 0f, 0xff000000.toInt())
  }

  /**
   * Design 1 shows only the image, 2 shows the image and the separate text view, 3 shows only
   * textOnly, and 4 shows the image with textOverlay. FIT_CENTER is set wherever the image is
   * visible.
   */
  fun makeDesignQ(design: Int?)
  {
    when (design) {
    1 -> {
        text?.visibility = View.GONE
        textOverlay?.visibility = View.GONE
        textOnly?.visibility = View.GONE
        image?.visibility = View.VISIBLE
        image?.scaleType = ImageView.ScaleType.FIT_CENTER
      }
      2 -> {
        text?.visibility = View.VISIBLE
        image?.visibility = View.VISIBLE
        textOverlay?.visibility = View.GONE
        textOnly?.visibility = View.GONE
        image?.scaleType = ImageView.ScaleType.FIT_CENTER
      }
      3 -> {
        text?.visibility = View.GONE
        image?.visibility = View.GONE
        textOverlay?.visibility = View.GONE
        textOnly?.visibility = View.VISIBLE
      }
      4 -> {
        text?.visibility = View.GONE
        image?.visibility = View.VISIBLE
        textOverlay?.visibility = View.VISIBLE
        textOnly?.visibility = View.GONE
        image?.scaleType = ImageView.ScaleType.FIT_CENTER
      }
    }
  }

  /**
   * Applies the same four designs as makeDesignQ to the answer side's views.
   */
  fun makeDesignA(design: Int?)
  {
    when (design) {
      1 -> {
        textBack?.visibility = View.GONE
        textOverlayBack?.visibility = View.GONE
        textOnlyBack?.visibility = View.GONE
        imageBack?.visibility = View.VISIBLE
        imageBack?.scaleType = ImageView.ScaleType.FIT_CENTER
      }
      2 -> {
        textBack?.visibility = View.VISIBLE
        imageBack?.visibility = View.VISIBLE
        textOverlayBack?.visibility = View.GONE
        textOnlyBack?.visibility = View.GONE
        imageBack?.scaleType = ImageView.ScaleType.FIT_CENTER
      }
      3 -> {
        textBack?.visibility = View.GONE
        imageBack?.visibility = View.GONE
        textOverlayBack?.visibility = View.GONE
        textOnlyBack?.visibility = View.VISIBLE
      }
      4 -> {
        textBack?.visibility = View.GONE
        imageBack?.visibility = View.VISIBLE
        textOverlayBack?.visibility = View.VISIBLE
        textOnlyBack?.visibility = View.GONE
        imageBack?.scaleType = ImageView.ScaleType.FIT_CENTER
      }
    }
  }
}
