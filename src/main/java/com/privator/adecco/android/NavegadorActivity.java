/*
 * Main screen after sign-in. It shows the signed-in colaborador's name, read from the
 * application-wide VariableGlobal, as the action bar subtitle. Choosing a menu item puts a new
 * FragmentConsulta or FragmentConfiguracion into the R.id.contenedor container, so each switch
 * starts that fragment with fresh state.
 */
package com.privator.adecco.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.privator.adecco.android.Util.VariableGlobal;

public class NavegadorActivity extends AppCompatActivity implements FragmentConsulta.OnFragmentInteractionListener, FragmentConfiguracion.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navegador);

        // This cast only works if the manifest declares VariableGlobal as the application class;
        // the name must already be stored when this activity is created.
        getSupportActionBar().setSubtitle(((VariableGlobal) getApplicationContext()).getNombreCompleto());

        // On recreation, such as a rotation, the fragment manager restores the fragment that was
        // shown. Replacing it here would always reset the screen to Consultas.
        if (savedInstanceState == null) {
            mostrarFragment(new FragmentConsulta());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navegador, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_consultas:
                mostrarFragment(new FragmentConsulta());
                return true;
            case R.id.action_configuracion:
                mostrarFragment(new FragmentConfiguracion());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void mostrarFragment(Fragment fragment) {
        // replace removes whatever fragment is in the container. Nothing is added to the back
        // stack, so Back leaves the activity instead of returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
