/*
 * Builds a JavaScript snippet that stores a randomised URI in _microFocusUri, resets
 * _microFocusChanged and installs one-shot keyup and selectionchange listeners. Each listener
 * calls notifyMicroFocusChanged.
 */
package com.garrobex.common.ui.editablewebview;

public class MicroFocusScript {

     /**
      * The single %s is filled with the URI. The _keyupListenerActive and _selectionListenerActive
      * flags stop repeated injections from stacking listeners. Each listener removes itself and
      * clears its flag when it fires, so the next injection re-arms it. The selection listener
      * only acts while _microFocusChanged is false and the event is at its target.
      */
     private static String microFocusScript = " _microFocusChanged  = false; _microFocusUri = '%s';                                                     if (!_keyupListenerActive) {                                                   _keyupListenerActive = true;                                               document.addEventListener('keyup',function(eventObj) {                         document.removeEventListener('keyup',arguments.callee);                    _keyupListenerActive = false;                                              notifyMicroFocusChanged();                                             }); } if (!_selectionListenerActive) {                                               _selectionListenerActive = true;                                           document.addEventListener('selectionchange',function(eventObj) {               if (!_microFocusChanged  && eventObj.eventPhase == Event.AT_TARGET) {             eventObj.preventDefault();                                                 document.removeEventListener('selectionchange',arguments.callee);             _selectionListenerActive = false;                                          notifyMicroFocusChanged();                                             }                                                                     }); }";


      static String buildMicroFocusScript(){

        //randomise the uri
        String microFocusUri = "https://hub.example/events?"+"microFocusChanged="+ Integer.toString((int)(Math.random() * 10000 + 1));
        return String.format(microFocusScript, microFocusUri);
    }
}
