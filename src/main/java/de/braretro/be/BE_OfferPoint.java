package de.braretro.be;

/**
 * This class is the MDE representation of the Offer point. Create (instantiate)
 * it when a new order offer point is recieved.
 */
public class BE_OfferPoint {

    /**
     * Hora and Tramo are zero-based here: the frame treats tramo 0 as the start of an hour and
     * adds 1 when showing both.
     */
    private int Hora;
    private int Tramo;
    private float Energia;
    private float Precio;

    // constructores de la clase
    /**
     *
     * @param HHora      El número de la hora del evento
     * @param TTramo     El número del tramo del evento
     * @param PPrecio    El precio de la energía del evento
     * @param EEnergia   El valor de la energía del evento
     */
    BE_OfferPoint(int HHora, int TTramo, float PPrecio, float EEnergia) {
        // Price comes before energy in the parameters; both are float, so swapped arguments
        // compile silently.
        this.Hora = HHora;
        this.Tramo = TTramo;
        this.Energia = EEnergia;
        this.Precio = PPrecio;
    }

    public void setPrecio(float precio) {
        this.Precio = precio;
    }

    public void setEnergia(float energia) {
        this.Energia = energia;
    }

    public void setTramo(int tramo) {
        this.Tramo = tramo;
    }

    public void setHora(int hora) {
        this.Hora = hora;
    }

    public float getPrecio() {
        return Precio;
    }

    public float getEnergia() {
        return Energia;
    }

    public int getHora() {
        return Hora;
    }

    public int getTramo() {
        return Tramo;
    }
}
