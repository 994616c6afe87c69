/*
 * Simulates a vehicle's engine, clutch, gearbox and tyres one time step at a time. loadCarModel
 * reads a key/value parameter CSV and six lookup curves for one model. update is then called each
 * frame with a time step and the driver's input, and advances rpm, speed, wheel speed and
 * distance. Each update first adopts the nextRpm, targetSpeed and targetWheelSpeed computed by the
 * previous call and then computes new ones, so output trails input by one step. engage, disengage
 * and a Handler-delayed engage from scheduleShift turn the engine on and off, and update writes
 * the brake and traction flags on the SoundManager singleton.
 */
package com.torrabex.realenginesim.audio;

import android.os.Handler;

import com.torrabex.realenginesim.SimUtils;
import com.torrabex.realenginesim.model.AssetLoader;
import com.torrabex.vehicle.config.CarModel;
import com.torrabex.realenginesim.model.ResultStats;

public class EngineSimulator {
    float slipRatio;
    float tireGrip;
    public int maxRpm;
    int idleRpm;
    float maxTorque;
    float rollingFriction;
    float engineInertia;
    int differentialRatio;
    float finalDriveRatio;
    float idleTorque;
    float clutchTorque;
    public int maxGear;
    int vehicleWeight;
    float dragArea;
    float dragResistance;
    float wheelRadius;
    float maxSpeed;
    float brakeForce;
    float transmissionInertia;
    float dynamicFriction;
    float staticFriction;
    float clutchDamping;
    float tractionScale;
    public int speedGaugeDegrees;
    public int rpmGaugeDegrees;
    float distance;
    public float brakeTimer;
    float shiftTimer;
    public int displayRpm;
    CarModel carModel;
    boolean engaged;
    int throttle;
    int brake;
    int clutch;
    int reserved;
    public int rpm;
    float engineTorque;
    float powerLoss;
    float angularAccel;
    int rpmTarget;
    int nextRpm;
    float netTorque;
    float torqueDifference;
    public int gear;
    float currentRatio;
    public float speed;
    float resistance;
    float acceleration;
    float targetSpeed;
    float timeStep;
    public float gaugeLevel;
    float wheelSpeed;
    float targetWheelSpeed;
    float tractionForce;
    /**
     * Index 0 is neutral and is forced to 0 while loading. Indices 1..7 come from the keys
     * Rt1..Rt7 and are selected by gear.
     */
    float[] gearRatios = new float[8];
    /**
     * Posted by scheduleShift, so engage runs later on the Handler's thread.
     */
    private final Runnable shiftRunnable = new Runnable() {
        @Override
        public void run() {
            EngineSimulator.this.engage();
        }
    };
    /**
     * The 101-entry curves are indexed by a percentage 0..100. automaticClutchCurve has 151
     * entries indexed by rpm/100, so it covers 0..15000 rpm.
     */
    int[] torqueCurve;
    int[] lowThrottleCurve;
    int[] highThrottleCurve;
    int[] clutchCurve;
    int[] automaticClutchCurve;
    int[] clutchRamp;
    /**
     * Set while an engage is posted, so scheduleShift does not post a second one and isReady stays
     * false until engage runs.
     */
    boolean shiftPending;

    public EngineSimulator() {
        // reset touches no arrays, so it can run before they are allocated.
        reset();
        this.torqueCurve = new int[101];
        this.lowThrottleCurve = new int[101];
        this.highThrottleCurve = new int[101];
        this.clutchCurve = new int[101];
        this.automaticClutchCurve = new int[151];
        this.clutchRamp = new int[101];
        this.shiftPending = false;
    }

    public int getGear() {
        return this.gear;
    }

    public int getMaxGear() {
        return this.maxGear;
    }

    /**
     * If the engine is stopped, seeds nextRpm with idleRpm so the next update starts at idle. It
     * sets targetSpeed to the current speed so that update does not jump the vehicle speed.
     */
    public void engage() {
        this.engaged = true;
        if (this.rpm == 0) {
            this.nextRpm = this.idleRpm;
            this.targetSpeed = this.speed;
        }
        this.shiftPending = false;
    }

    public void disengage() {
        // Zeroing nextRpm makes the next update adopt 0 rpm. The sound flags are cleared because
        // update only sets tractionLoss while engaged.
        this.nextRpm = 0;
        this.engaged = false;
        SoundManager.getInstance().tractionLoss = false;
        SoundManager.getInstance().brakeActive = false;
    }

    /**
     * True only when the engine is off and no delayed engage is waiting.
     */
    public boolean isReady() {
        return !this.engaged && !this.shiftPending;
    }

    /**
     * Clears the driving state but keeps the loaded parameters, the curves, engaged and gear
     * ratios. wheelSpeed is not cleared here, but the next update copies it from the zeroed
     * targetWheelSpeed.
     */
    public void reset() {
        this.throttle = 0;
        this.brake = 0;
        this.clutch = 0;
        this.reserved = 0;
        this.rpm = 0;
        this.engineTorque = 0.0f;
        this.powerLoss = 0.0f;
        this.angularAccel = 0.0f;
        this.rpmTarget = 0;
        this.nextRpm = 0;
        this.netTorque = 0.0f;
        this.torqueDifference = 0.0f;
        this.gear = 0;
        this.currentRatio = 0.0f;
        this.speed = 0.0f;
        this.resistance = 0.0f;
        this.acceleration = 0.0f;
        this.targetSpeed = 0.0f;
        // gaugeLevel doubles as the automatic clutch value, so it starts at 100.
        this.gaugeLevel = 100.0f;
        this.targetWheelSpeed = 0.0f;
        this.slipRatio = 0.0f;
        this.tireGrip = 0.0f;
        this.distance = 0.0f;
        this.brakeTimer = 0.0f;
        this.shiftTimer = 0.0f;
        this.displayRpm = 0;
    }

    public CarModel getCarModel() {
        return this.carModel;
    }

    // Returns 0 on success, otherwise an error code describing what failed while reading the model files.
    public int loadCarModel(CarModel model) {
        new AssetLoader();
        AssetLoader.init(SimUtils.appContext);
        // Marked as no model until the very end, so any early error return leaves update treating
        // the simulator as modelless.
        this.carModel = CarModel.CAR_MODEL_NOTHING;
        reset();
        String name;
        switch (model) {
            case CAR_MODEL_F1:
                name = "F1";
                break;
            case CAR_MODEL_F430:
                name = "F430";
                break;
            case CAR_MODEL_MINI:
                name = "MINI";
                break;
            case CAR_MODEL_YZFR1:
                name = "R1";
                break;
            case CAR_MODEL_AVENTADOR:
                name = "Aventador";
                break;
            case CAR_MODEL_LFA:
                name = "LFA";
                break;
            case CAR_MODEL_MUSTANG:
                name = "Mustang";
                break;
            case CAR_MODEL_SOFTAILFLS:
                name = "SoftailFLS";
                break;
            case CAR_MODEL_GTR:
                name = "GTR";
                break;
            case CAR_MODEL_RX8:
                name = "RX8";
                break;
            case CAR_MODEL_YZ250F:
                name = "YZ250F";
                break;
            case CAR_MODEL_R580:
                name = "R580";
                break;
            default:
                return 1;
        }
        // For F1 this reads CarModel/F1/F1CarModel.csv. CRLF and LF are both turned into CR before
        // splitting, so either line ending works.
        String[] lines = AssetLoader.readText(String.format("CarModel/%s/%s.csv", name,
                String.format("%sCarModel", name))).replace("\r\n", "\r").replace("\n", "\r").split("\r");
        for (String line : lines) {
            if (line.length() == 0) {
                continue;
            }
            String[] pair = line.split(",");
            // Each non-blank line must be exactly key,value. Anything else stops loading with code
            // 2, and an unknown key stops it with code 3.
            if (pair.length != 2) {
                return 2;
            }
            String key = pair[0];
            String value = pair[1];
            this.gearRatios[0] = 0.0f;
            if (key.equals("Nmax")) {
                this.maxRpm = Integer.valueOf(value);
            } else if (key.equals("Ni")) {
                this.idleRpm = Integer.valueOf(value);
            } else if (key.equals("Tmax")) {
                this.maxTorque = Float.valueOf(value);
            } else if (key.equals("Cf")) {
                this.rollingFriction = Float.valueOf(value);
            } else if (key.equals("Ie")) {
                this.engineInertia = Float.valueOf(value);
            } else if (key.equals("Di")) {
                this.differentialRatio = Integer.valueOf(value);
            } else if (key.equals("Rt1")) {
                this.gearRatios[1] = Float.valueOf(value);
            } else if (key.equals("Rt2")) {
                this.gearRatios[2] = Float.valueOf(value);
            } else if (key.equals("Rt3")) {
                this.gearRatios[3] = Float.valueOf(value);
            } else if (key.equals("Rt4")) {
                this.gearRatios[4] = Float.valueOf(value);
            } else if (key.equals("Rt5")) {
                this.gearRatios[5] = Float.valueOf(value);
            } else if (key.equals("Rt6")) {
                this.gearRatios[6] = Float.valueOf(value);
            } else if (key.equals("Rt7")) {
                this.gearRatios[7] = Float.valueOf(value);
            } else if (key.equals("Rf")) {
                this.finalDriveRatio = Float.valueOf(value);
            } else if (key.equals("Tm")) {
                this.idleTorque = Float.valueOf(value);
            } else if (key.equals("Ct")) {
                this.clutchTorque = Float.valueOf(value);
            } else if (key.equals("W")) {
                this.vehicleWeight = Integer.valueOf(value);
            } else if (key.equals("CdA")) {
                this.dragArea = Float.valueOf(value);
            } else if (key.equals("Dr")) {
                this.dragResistance = Float.valueOf(value);
            } else if (key.equals("r")) {
                this.wheelRadius = Float.valueOf(value);
            } else if (key.equals("Vmax")) {
                // The value is parsed as an integer even though the field is a float.
                this.maxSpeed = Integer.valueOf(value).intValue();
            } else if (key.equals("Gmax")) {
                this.maxGear = Integer.valueOf(value);
            } else if (key.equals("Vdeg")) {
                this.speedGaugeDegrees = Integer.valueOf(value);
            } else if (key.equals("Ndeg")) {
                this.rpmGaugeDegrees = Integer.valueOf(value);
            } else if (key.equals("It")) {
                this.transmissionInertia = Float.valueOf(value);
            } else if (key.equals("Cdf")) {
                this.clutchDamping = Float.valueOf(value);
            } else if (key.equals("us")) {
                this.staticFriction = Float.valueOf(value);
            } else if (key.equals("ug")) {
                this.dynamicFriction = Float.valueOf(value);
            } else if (key.equals("Ts")) {
                this.tractionScale = Float.valueOf(value);
            } else if (key.equals("Bf")) {
                this.brakeForce = Float.valueOf(value);
            } else {
                return 3;
            }
        }
        for (String curveName : new String[]{"ThrottleCurveH", "ThrottleCurveL", "TorqueCurve", "ClutchCurve",
                "AutomaticClutch", "ALL_ClutchRamp"}) {
            // Curves prefixed with "ALL_" are shared by every model.
            String[] rows = AssetLoader.readText(String.format("%s.csv",
                    curveName.indexOf("ALL_") == -1 ? String.format("CarModel/%s/%s%s", name, name, curveName)
                    : String.format("CarModel/%s", curveName))).replace("\r\n", "\r").replace("\n", "\r").split("\r");
            // Counts the non-blank rows. A count other than 101, 151 or 401 returns 4000 plus the
            // count, so 100 rows gives 4100.
            int count = 0;
            for (String row : rows) {
                if (row.length() != 0) {
                    count++;
                }
            }
            if (count != 101 && count != 151 && count != 401) {
                return count + 4000;
            }
            int[] curve;
            if (curveName.equals("ThrottleCurveH")) {
                curve = this.highThrottleCurve;
            } else if (curveName.equals("ThrottleCurveL")) {
                curve = this.lowThrottleCurve;
            } else if (curveName.equals("TorqueCurve")) {
                curve = this.torqueCurve;
            } else if (curveName.equals("ClutchCurve")) {
                curve = this.clutchCurve;
            } else if (curveName.equals("AutomaticClutch")) {
                curve = this.automaticClutchCurve;
            } else if (curveName.equals("ALL_ClutchRamp")) {
                curve = this.clutchRamp;
            } else {
                return 6;
            }
            // The first column is the array index and the second is the stored value. A blank row
            // between data rows splits into one field and returns 5. Trailing line breaks produce
            // no rows, because split drops trailing empty strings.
            for (String row : rows) {
                String[] pair = row.split(",");
                if (pair.length != 2) {
                    return 5;
                }
                curve[Integer.valueOf(pair[0]).intValue()] = Integer.valueOf(pair[1]);
            }
        }
        // Only a fully successful load records the model.
        this.carModel = model;
        return 0;
    }

    /**
     * The delay is timeStep seconds, so 0.5 posts engage after 500 ms. new Handler() binds to the
     * calling thread's Looper, so this must be called on a thread that has one.
     */
    public void scheduleShift(float timeStep) {
        if (!this.shiftPending) {
            this.shiftPending = true;
            new Handler().postDelayed(this.shiftRunnable, (long) (1000.0f * timeStep));
        }
    }

    public int getDisplayRpm() {
        return this.displayRpm;
    }

    /**
     * resultStats holds the driver's input: throttle, brake and clutch are each clamped to
     * 0..100, and gearStep is the gear step.
     */
    public void update(float timeStep, ResultStats resultStats) {
        boolean gearChanged;
        this.throttle = resultStats.throttle;
        // The clamped throttle and clutch are later used as indices into the 101-entry curves, so
        // they must stay within 0..100.
        if (this.throttle > 100) {
            this.throttle = 100;
        }
        if (this.throttle < 0) {
            this.throttle = 0;
        }
        this.brake = resultStats.brake;
        if (this.brake > 100) {
            this.brake = 100;
        }
        if (this.brake < 0) {
            this.brake = 0;
        }
        this.clutch = resultStats.clutch;
        if (this.clutch > 100) {
            this.clutch = 100;
        }
        if (this.clutch < 0) {
            this.clutch = 0;
        }
        this.timeStep = timeStep;
        gearChanged = false;
        // An upshift happens only below maxGear. A downshift needs a gear above 1, or first gear
        // with the vehicle stopped, and rpm below maxRpm. The result is floored at neutral.
        if (resultStats.gearStep > 0) {
            if (this.gear < this.maxGear) {
                this.gear += resultStats.gearStep;
                gearChanged = true;
            }
        } else if (resultStats.gearStep < 0) {
            if ((this.gear > 1 || (this.gear == 1 && this.speed == 0.0f)) && this.rpm < this.maxRpm) {
                this.gear += resultStats.gearStep;
                if (this.gear < 0) {
                    this.gear = 0;
                }
                gearChanged = true;
            }
        }
        // With the engine off or no model, throttle is cut, brake input is halved and rpm is
        // driven to zero.
        if (!this.engaged || this.carModel == CarModel.CAR_MODEL_NOTHING) {
            this.throttle = 0;
            this.brake = (int) (((float) this.brake) * 0.5f);
            this.nextRpm = 0;
        }
        // Adopts the values computed at the end of the previous call.
        this.rpm = this.nextRpm;
        this.speed = this.targetSpeed;
        this.wheelSpeed = this.targetWheelSpeed;
        // With the automatic clutch, the clutch input is replaced by gaugeLevel, which is computed
        // at the end of this method.
        if (resultStats.automaticClutch) {
            this.clutch = (int) this.gaugeLevel;
        }
        // An rpm-dependent loss that grows with the square of rpm and is non-zero even at 0 rpm.
        // It is scaled by differentialRatio and rollingFriction.
        this.powerLoss = (float) ((0.005f * this.rpm * this.rpm + this.rpm * 15 + 97000.0f) / 9.806f * (this.differentialRatio / 1000000.0f) / 4.0f / 3.141592653589793 * this.rollingFriction);
        // rpm as a percentage of maxRpm, clamped to 0..100. For example, 4500 of 9000 gives 50.
        int i = (int) ((((float) this.rpm) / ((float) this.maxRpm)) * 100.0f);
        int i2 = i >= 100 ? 100 : i;
        i = i2 < 0 ? 0 : i2;
        i2 = this.torqueCurve[i];
        int i3 = this.lowThrottleCurve[this.throttle];
        int i4 = this.highThrottleCurve[this.throttle];
        // Blends the low and high throttle curves by that percentage. At 50 percent, with a low
        // value of 40 and a high value of 80, this gives (0.5·40 + 0.5·80)/100 = 0.6.
        float f = (((1.0f - (((float) i) / 100.0f)) * ((float) i3)) + (((float) i4) * (((float) i) / 100.0f))) / 100.0f;
        // A zero torque entry would divide by zero below. Here engineTorque comes out 0 anyway,
        // because the curve value is 0.
        if (i2 == 0) {
            f = -1.0f;
        } else {
            // Full throttle (1.0) stays 1. Below that, the shortfall is enlarged by the losses
            // relative to the available torque, and the factor can go negative as engine braking.
            // For example, 0.6 with a ratio of 0.5 gives −0.4·1.5 + 1 = 0.4.
            f = ((f - 1.0f) * ((this.powerLoss / ((((float) i2) * this.maxTorque) / 100.0f)) + 1.0f)) + 1.0f;
        }
        this.engineTorque = f * ((((float) i2) / 100.0f) * this.maxTorque);
        // In neutral gearRatios[0] is 0, so currentRatio is 0.
        this.currentRatio = this.finalDriveRatio * this.gearRatios[this.gear];
        // The clutch's torque capacity is the clutchCurve percentage of clutchTorque.
        float f2 = (((float) this.clutchCurve[this.clutch]) * this.clutchTorque) / 100.0f;
        if (this.gear == 0) {
            this.netTorque = 0.0f;
        } else if (this.clutch > 30) {
            // Slip is engine rpm minus the rpm implied by road speed: km/h to m/s, divided by the
            // wheel circumference, times 60 and currentRatio.
            float slip = (float) (this.rpm - this.speed * this.currentRatio * 60.0 / (this.wheelRadius * 6.2831855f * 3.6f));
            // Scaled to a clutchRamp index: 1000 rpm of slip gives 5, and 20000 rpm or more hits
            // the cap of 100.
            f = Math.abs(slip) / 200.0f;
            if (f > 100.0f) {
                f = 100.0f;
            }
            f = ((float) this.clutchRamp[(int) f]) / 100.0f;
            // Engine faster than the wheels pushes forward; slower drags the vehicle back.
            if (slip > 0.0f) {
                this.netTorque = f * f2;
            } else {
                this.netTorque = f * (-f2);
            }
        } else {
            this.netTorque = this.engineTorque;
        }
        // Torque not sent to the drivetrain accelerates the engine. For example, 100 spare over an
        // inertia of 0.2 gives 500 rad/s². With a step of 0.02 that is 10 rad/s, which adds 95 rpm
        // after the int cast.
        this.torqueDifference = this.engineTorque - this.netTorque;
        this.angularAccel = this.torqueDifference / this.engineInertia;
        this.rpmTarget = (int) (((float) this.rpm) + (((this.timeStep * this.angularAccel) * 60.0f) / 6.2831855f));
        // Speed in m/s, squared, used by the drag and load terms below.
        float speedSquared = (float) Math.pow((double) (this.speed / 3.6f), 2.0d);
        if (speedSquared < 0.0f) {
            speedSquared = 0.0f;
        }
        // Grip rises from dynamicFriction with the slip magnitude over tractionScale, and is never
        // allowed below staticFriction.
        this.tireGrip = ((this.staticFriction - this.dynamicFriction) * Math.abs(this.slipRatio)) / this.tractionScale;
        this.tireGrip += this.dynamicFriction;
        if (this.tireGrip < this.staticFriction) {
            this.tireGrip = this.staticFriction;
        }
        // While the brake timer runs, it counts down to 0 and applies the full
        // brakeForce·vehicleWeight as resistance in place of drag.
        if (this.brakeTimer > 0.0f) {
            this.brakeTimer -= timeStep;
            this.brakeTimer = this.brakeTimer < 0.0f ? 0.0f : this.brakeTimer;
            SoundManager.getInstance().brakeActive = true;
            this.resistance = this.brakeForce * ((float) this.vehicleWeight);
        } else {
            SoundManager.getInstance().brakeActive = false;
            // Otherwise resistance is aerodynamic drag, plus the constant dragResistance, plus
            // brake percent times brakeForce times the load (weight plus a speed-squared term)
            // times grip.
            this.resistance = 0.0625f * this.dragArea * speedSquared + this.dragResistance + 0.01f * this.brake * this.brakeForce * (this.vehicleWeight + 0.0625f * this.clutchDamping * speedSquared) * this.tireGrip;
        }
        // Wheel rpm minus the rpm implied by road speed; positive means the wheels are spinning
        // faster than the vehicle moves.
        this.slipRatio = this.wheelSpeed - ((((this.speed * 1000.0f) / 6.28f) / this.wheelRadius) / 60.0f);
        // Net drive force at the wheel rim, limited below to ± the traction limit of the load
        // times grip.
        f = ((((this.netTorque - this.idleTorque) * this.currentRatio) / this.wheelRadius) - this.resistance);
        f2 = (((float) this.vehicleWeight) + ((this.clutchDamping * 0.0625f) * speedSquared)) * this.tireGrip;
        if (f > 0.0f) {
            if (f > f2) {
                f = f2;
            }
        } else if (f < (-f2)) {
            f = -f2;
        }
        // Divides by an effective mass: vehicleWeight/9.8 plus the engine and transmission
        // inertias reflected through the gearing and wheel radius.
        this.acceleration = f / (((float) this.vehicleWeight) / 9.8f + this.engineInertia * (this.currentRatio / this.wheelRadius) * (this.currentRatio / this.wheelRadius) + this.transmissionInertia * (1.0f / this.wheelRadius) * (1.0f / this.wheelRadius));
        // Speed is kept in km/h, hence ×3.6, and is floored at 0, so the vehicle never rolls
        // backward.
        this.targetSpeed = this.speed + (((this.acceleration * this.timeStep) * 3.6f) / 1.0f);
        this.targetSpeed = this.targetSpeed < 0.0f ? 0.0f : this.targetSpeed;
        // Normalised slip, clamped to −1..1, scales the tyre's reaction below.
        f2 = this.slipRatio / this.tractionScale;
        if (f2 < -1.0f) {
            f2 = -1.0f;
        }
        f2 = f2 > 1.0f ? 1.0f : f2;
        // Wheel torque equals drive torque minus half the braking force and half the slip-scaled
        // grip force, both times wheelRadius.
        this.tractionForce = (this.netTorque - this.idleTorque) * this.currentRatio - 0.01f * this.brake * this.brakeForce * (this.vehicleWeight + 0.0625f * this.clutchDamping * speedSquared) * this.tireGrip / 2.0f * this.wheelRadius - (speedSquared * (0.0625f * this.clutchDamping) + this.vehicleWeight) * f2 * this.tireGrip / 2.0f * this.wheelRadius;
        // Integrated wheel rpm minus the rpm matching targetSpeed. The factor 0.06 converts km/h
        // to m per minute.
        float f3 = this.wheelSpeed + this.timeStep * this.tractionForce / (this.transmissionInertia + this.currentRatio * this.engineInertia) * 60.0f / 6.2831855f - this.targetSpeed / (this.wheelRadius * 6.2831855f * 0.06f);
        // The grip test predicts the mismatch with a fixed 0.02 s step and the current speed.
        // Under tractionScale, the wheels are pulled to road speed plus 20% of the mismatch;
        // otherwise they spin freely.
        if (Math.abs(this.wheelSpeed + 0.02f * this.tractionForce / (this.transmissionInertia + this.currentRatio * this.engineInertia) * 60.0f / 6.2831855f - this.speed / (this.wheelRadius * 6.2831855f * 0.06f)) < this.tractionScale) {
            this.targetWheelSpeed = f3 * 0.2f + this.targetSpeed / (this.wheelRadius * 6.2831855f * 0.06f);
            SoundManager.getInstance().tractionLoss = false;
        } else {
            this.targetWheelSpeed = this.wheelSpeed + this.timeStep * this.tractionForce / (this.transmissionInertia + this.currentRatio * this.engineInertia) * 60.0f / 6.2831855f;
            // The traction-loss sound is raised only when engaged, in gear and moving.
            if (this.engaged && this.gear > 0 && this.speed > 0.0f) {
                SoundManager.getInstance().tractionLoss = true;
            } else {
                SoundManager.getInstance().tractionLoss = false;
            }
        }
        // In neutral, maxRpm/0 is float infinity, so the upper clamp has no effect there.
        this.targetWheelSpeed = this.targetWheelSpeed < 0.0f ? 0.0f : this.targetWheelSpeed;
        this.targetWheelSpeed = this.targetWheelSpeed > ((float) this.maxRpm) / this.currentRatio ? ((float) this.maxRpm) / this.currentRatio : this.targetWheelSpeed;
        // With the clutch open or in neutral, rpm follows the free integration. Otherwise it
        // blends with the wheel-driven rpm: 5000 and 4000 give 0.8·5000 + 0.2·4000 = 4800, and the
        // F1 weights are 0.6 and 0.4.
        if (this.clutch > 30 || this.gear == 0) {
            this.nextRpm = this.rpmTarget;
        } else if (this.carModel == CarModel.CAR_MODEL_F1) {
            this.nextRpm = (int) (0.6f * this.rpmTarget + 0.4f * this.targetWheelSpeed * this.currentRatio);
        } else {
            this.nextRpm = (int) (0.8f * this.rpmTarget + 0.2f * this.targetWheelSpeed * this.currentRatio);
        }
        // The rpm the new gear would need at targetSpeed.
        float f4 = (float) (this.targetSpeed * 1000.0f / 60.0f * this.currentRatio / (3.141592653589793 * this.wheelRadius * 2.0));
        // A one-step downshift that would over-rev is undone, and rpm and speed are held at this
        // call's values.
        if (resultStats.gearStep == -1 && f4 > ((float) this.maxRpm) && gearChanged) {
            this.gear++;
            this.nextRpm = this.rpm;
            this.targetSpeed = this.speed;
        } else if (((double) this.nextRpm) <= ((double) this.idleRpm) * 0.8d && this.engaged && !resultStats.automaticClutch) {
            disengage();
        } else if (this.engaged && this.nextRpm < this.idleRpm) {
            this.nextRpm = this.idleRpm;
        }
        if (resultStats.automaticClutch) {
            // Index rpm/100 clamped to 0..150, so 4200 rpm reads entry 42.
            i = this.rpm / 100;
            i = i < 0 ? 0 : i;
            i = i > 150 ? 150 : i;
            if (this.speed > 20.0f) {
                f = (float) this.automaticClutchCurve[i];
            } else if (this.automaticClutchCurve[i] < 30) {
                f = 30.0f;
            } else {
                f = (float) this.automaticClutchCurve[i];
            }
            // Engine more than 100 rpm behind the wheels: 0 locks the clutch on the next call.
            if ((((float) this.rpmTarget) - (this.targetWheelSpeed * this.currentRatio)) / 1.0f < -100.0f) {
                this.gaugeLevel = 0.0f;
            } else if (this.throttle >= 2) {
                // With throttle, the value moves 1/41 of the way toward the curve each step: an
                // old value of 100 and a curve of 18 give (18 + 4000)/41 = 98.
                this.gaugeLevel = ((f + (this.gaugeLevel * 40.0f)) / 1) / 41.0f;
            } else if (this.speed > 20.0f) {
                this.gaugeLevel = (((float) this.clutch) + f) / 2.0f;
            } else {
                // Stopped or slow with no throttle: 100 at 0 km/h, easing to 90 at 20 km/h.
                this.gaugeLevel = 100.0f - ((10.0f * this.speed) / 20.0f);
            }
        }
        if (this.shiftTimer > 0.0f) {
            this.shiftTimer -= timeStep;
            this.shiftTimer = this.shiftTimer < 0.0f ? 0.0f : this.shiftTimer;
            // Display wobble after an F1 shift. The amplitude is 10% of rpm, scaled by the
            // remaining fraction of 0.4 s and by speed/maxSpeed, with a 0.08 s sine period.
            this.displayRpm = (int) (this.rpm + this.rpm / 10.0f * (this.shiftTimer / 0.4f) * (this.speed / this.maxSpeed) * Math.sin(6.2831855f * (this.shiftTimer / 0.08f)));
        } else {
            this.displayRpm = this.rpm;
        }
        // Metres, advanced with the speed adopted at the start of this call.
        this.distance += ((this.speed / 3.6f) * timeStep) / 1.0f;
    }

    /**
     * While positive, update applies full braking resistance and counts the timer down by each
     * time step.
     */
    public void setBrakeTimer(float timer) {
        this.brakeTimer = timer;
    }

    public float getRpmRatio() {
        if (this.carModel == CarModel.CAR_MODEL_F1) {
            // For the F1, the ratio is (rpm − 2000)/maxRpm unless rpm is below slipRatio.
            return this.rpm < this.slipRatio ? ((float) this.rpm) / ((float) this.maxRpm) : ((float) (this.rpm - 2000)) / ((float) this.maxRpm);
        } else {
            return ((float) this.rpm) / ((float) this.maxRpm);
        }
    }

    public float getSpeedRatio() {
        return this.speed / ((float) this.maxSpeed);
    }

    public void startShiftTimer() {
        // Only the F1 gets the shift-timer wobble in displayRpm.
        if (this.carModel == CarModel.CAR_MODEL_F1) {
            this.shiftTimer = 0.4f;
        }
    }
}
