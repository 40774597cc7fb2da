/*
 * Lets the collaborator pick a document and a period, then opens MostrarPDFActivity for that
 * choice. onCreateView loads the document list through UServicios using the token and id from the
 * application object and fills the document spinner. Choosing a document whose id is above zero
 * loads its periods into the second spinner; otherwise that spinner holds only a placeholder with
 * id "0". The selected ids and the description live in static fields that the spinner listeners
 * write and the button reads, so the button only sees what the spinners last reported.
 */
package com.privator.adecco.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.privator.adecco.android.Bean.BDocumento;
import com.privator.adecco.android.Bean.BPeriodo;
import com.privator.adecco.android.Util.UServicios;
import com.privator.adecco.android.Util.VariableGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentConsulta.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */

public class FragmentConsulta extends Fragment implements AdapterView.OnItemSelectedListener {


    private OnFragmentInteractionListener mListener;
    Context context;
    /**
     * Static like the other shared fields: written by the spinner listeners, read by the button
     * handler, and shared across instances of this fragment.
     */
    static  String idPeriodo=" ";
   static  String idDocumento=" ";
    Spinner spinnerPerido,spinnerDocumento;
    private String idDocumento2;
    ArrayList<BDocumento> lstDocumento=null;
    static String descripcion="";
    static  String token=" ";
    static  String idcolaborador="";

    public FragmentConsulta() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView =inflater.inflate(R.layout.fragment_fragment_consulta, container, false);
        this.context = rootView.getContext();
        getActivity().setTitle("Consultas");
        Button mostarDocumento = rootView.findViewById(R.id.mostrarBoleta);

        // Requires the application class to be VariableGlobal; the token and id read here are
        // reused by every later service call and by the button.
        token = ((VariableGlobal) getActivity().getApplicationContext()).getToken();
        idcolaborador = String.valueOf(((VariableGlobal) getActivity().getApplicationContext()).getIdColaborador());
      UServicios uServicios= new UServicios();
        // listarDocumento is called directly on the main thread during view creation, and the
        // spinner shows whatever list it returns.
        List<BDocumento> listaDocumentos =uServicios.listarDocumento(token, idcolaborador);
        // ArrayAdapter renders each BDocumento through its toString, using the spinner_view layout
        // for the closed spinner.
        ArrayAdapter<BDocumento> spinnerArrayAdapter = new ArrayAdapter<BDocumento>(this.context, R.layout.spinner_view, listaDocumentos);
        spinnerDocumento = rootView.findViewById(R.id.cboDocumento);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDocumento.setAdapter(spinnerArrayAdapter);
        spinnerPerido = rootView.findViewById(R.id.cboPeriodo);

        // A Spinner reports its initial selection to this listener once laid out, so the period
        // list is filled without the user touching it.
        spinnerDocumento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UServicios uServicios= new UServicios();
                BDocumento  bDocumento= (BDocumento) parent.getSelectedItem();
                idDocumento=bDocumento.getId();
                descripcion  = bDocumento.getDescripcion();
                // Long.parseLong throws NumberFormatException on a non-numeric id; ids of zero or
                // below take the placeholder branch instead of calling the service.
                if(Long.parseLong(idDocumento)>0){
                    Log.i("seleccionando..","Documento ID: "+bDocumento.getId()+",  Descripcion : "+bDocumento.getDescripcion());
                    // The period request needs the token, the collaborator id and the chosen
                    // document id, and also runs on the main thread.
                    List<BPeriodo> listaPerido =uServicios.listarPeriodo(token,idcolaborador, idDocumento);
                    ArrayAdapter<BPeriodo> dataAdapter = new ArrayAdapter<BPeriodo>(context, R.layout.spinner_view, listaPerido);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerPerido.setAdapter(dataAdapter);
                }else{
                    List<BPeriodo> listaPerido = new ArrayList<BPeriodo>();
                    // The "0" id of this placeholder is the value the button treats as no period
                    // chosen.
                    listaPerido.add(new BPeriodo("0","Seleccione"));
                    ArrayAdapter<BPeriodo> dataAdapter = new ArrayAdapter<BPeriodo>(context, R.layout.spinner_view, listaPerido);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerPerido.setAdapter(dataAdapter);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs during onCreateView before any selection callback, so it logs the value left by an
        // earlier view or the field's initial value.
        Log.i("ID DOCUMENTO",idDocumento);
        spinnerPerido.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BPeriodo  bPeriodo= (BPeriodo) parent.getSelectedItem();
                // getSelectedItem can return null when the adapter is empty, so idPeriodo keeps
                // its previous value in that case.
                if(bPeriodo!=null){
                    idPeriodo=bPeriodo.getId();
                    Log.i("seleccionando..","Periodo ID: "+bPeriodo.getId()+",  Descripcion : "+bPeriodo.getFecha());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mostarDocumento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id "0" is refused; any other value, including one never set by the
                // spinner, opens the viewer.
                if(idPeriodo.equals("0")){ Log.i("Error","ubo un error");
                    Toast.makeText(getActivity(), "Todo los campos son requeridos", Toast.LENGTH_LONG).show(); }else {
                    // Sends the token, period id and document description as extras; the
                    // collaborator id is not passed to the viewer.
                    Intent newActivity = new Intent(context, MostrarPDFActivity.class);
                    newActivity.putExtra("token", token);
                    newActivity.putExtra("idPeriodo", idPeriodo);
                    newActivity.putExtra("descripcion", descripcion);
                    FragmentConsulta.this.startActivity(newActivity);

                }
            }
        });

        return  rootView;

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener, or attaching fails
            // with a ClassCastException naming it.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing after detachment.
        mListener = null;
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
