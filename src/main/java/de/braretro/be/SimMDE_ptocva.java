package de.braretro.be;

/**
 * This class is the MDE representation of the Offer point. Create (instantiate)
 * it when a new order offer point is recieved.
 */
public class SimMDE_ptocva {

    public double precio = 0;
    public double energia = 0;

    /**
     * This has a return type, so it is a method, not a constructor; both fields start at 0.
     */
    void SimMDE_ptocva() {
    }
}
