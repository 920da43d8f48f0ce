/*
 * Shows a five-slide onboarding sequence and then moves on to registration. onCreate first
 * configures the intro screen it inherits. It turns off the alpha exit transition on the last
 * slide and makes the back button fade in. It then adds each slide, built with its own background
 * colour, button colour, image, title and description. onFinish starts RegisterActivity and closes
 * the intro.
 */
package com.fenvivel.cityevents.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.ui.components.intro.MaterialIntroActivity
import com.fenvivel.cityevents.ui.components.intro.SlideFragmentBuilder
import com.fenvivel.cityevents.ui.components.intro.animations.IViewTranslation

class IntroActivity : MaterialIntroActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableLastSlideAlphaExitTransition(false)

        // The percentage goes straight to alpha, so the back button is invisible at 0, half
        // transparent at 0.5 and opaque at 1 as it enters.
        backButtonTranslationWrapper.setEnterTranslation(object : IViewTranslation {
            override fun translate(view: View, percentage: Float) {
                view.alpha = percentage
            }
        })

        // Slides appear in the order they are added. Each one pairs the background and button
        // colours of the same ordinal, first through fifth. The title and description read as one
        // phrase, with the description continuing the title.
        addSlide(
            SlideFragmentBuilder()
                .backgroundColor(R.color.first_slide_background)
                .buttonsColor(R.color.first_button_background)
                .image(R.drawable.intro_0)
                .title("Будьте в курсе")
                .description(
                    "всех событий Вашего города "
                )
                .build()
        )

        addSlide(
            SlideFragmentBuilder()
                .backgroundColor(R.color.second_slide_background)
                .buttonsColor(R.color.second_button_background)
                .image(R.drawable.intro_1)
                .title("Теперь Вам всегда")
                .description(
                    "будет чем заняться\n" +
                            "в незнакомом для вас городе"
                )
                .build()
        )

        addSlide(
            SlideFragmentBuilder()
                .backgroundColor(R.color.third_slide_background)
                .buttonsColor(R.color.third_button_background)
                .image(R.drawable.intro_2)
                .title("Находите друзей")
                .description(
                    "поблизости и развлекайтесь\n" +
                            "вместе!"
                )
                .build()
        )


        addSlide(
            SlideFragmentBuilder()
                .backgroundColor(R.color.fourth_slide_background)
                .buttonsColor(R.color.fourth_button_background)
                .image(R.drawable.intro_3)
                .title("Посещайте мероприятия")
                .description(
                    "которые интересны Вам\n" +
                            "и Вашим друзьям"
                )
                .build()
        )

        // This is the last slide, the one whose alpha exit transition was turned off above.
        addSlide(
            SlideFragmentBuilder()
                .backgroundColor(R.color.fifth_slide_background)
                .buttonsColor(R.color.fifth_button_background)
                .image(R.drawable.intro_4)
                .title("Создавайте свои события")
                .description(
                    "привлекайте к ним людей"
                )
                .build()
        )
    }

    override fun onFinish() {
        val intent = Intent(this, RegisterActivity::class.java)
        startActivity(intent)
        // Finishing here removes the intro from the back stack, so Back from registration does not
        // return to the slides.
        finish()
    }
}
