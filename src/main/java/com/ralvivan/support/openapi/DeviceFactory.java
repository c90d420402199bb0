/*
 * Hands out Device implementations: create builds a new DeviceConfig on each call and returns it
 * through the nested Device interface, which exposes a name, a connect step and a per-feature
 * support query.
 */
package com.ralvivan.support.openapi;

import io.text.util.config.DeviceConfig;

public class DeviceFactory {

    public static Device create() {
        return new DeviceConfig();
    }

    public interface Device {

        boolean supports(DeviceFeature feature);

        String getName();

        void connect();

        enum DeviceFeature {
            A,
            B,
            D,
            E,
            G,
            G1577,
            H,
            F,
            O,
            Zero,
            Voip,
            OSimulation,
            T,
            W,
            X,
            Q,
            S,
            Pon1,
            Pon2,
            ;
        }
    }
}
