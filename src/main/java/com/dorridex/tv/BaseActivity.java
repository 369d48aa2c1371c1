package com.dorridex.tv;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences("theme_prefs", MODE_PRIVATE);
        String selectedTheme = prefs.getString("selected_theme", "PlayerTheme");

        // Solo "PlayerThemeDark" usa el tema oscuro; cualquier otro valor usa el tema por defecto
        setTheme("PlayerThemeDark".equals(selectedTheme) ? R.style.PlayerThemeDark : R.style.PlayerTheme);

        // The theme has to be applied before super.onCreate so that views inflated from then on
        // pick it up. Any missing or unknown value falls back to PlayerTheme.
        super.onCreate(savedInstanceState);
    }
}
