-- The season database as shipped (res/raw/f1): every table the app reads, and its options.
CREATE TABLE options (option TEXT PRIMARY KEY, value TEXT);
CREATE TABLE circuit (id INTEGER PRIMARY KEY, country TEXT, name TEXT, flag_image TEXT, flag_image_big TEXT);
CREATE TABLE circuit_info (id INTEGER PRIMARY KEY, x REAL, y REAL, num_laps INTEGER, length REAL, lap_record TEXT);
CREATE TABLE circuit_pics_a (circuit_id INTEGER, picture TEXT);
CREATE TABLE calendar (id INTEGER PRIMARY KEY, course_id INTEGER, date TEXT, p1_b TEXT, p1_e TEXT, p2_b TEXT, p2_e TEXT,
  p3_b TEXT, p3_e TEXT, q TEXT);
CREATE TABLE driver (id INTEGER PRIMARY KEY, name TEXT, picture TEXT);
CREATE TABLE driver_info (id INTEGER PRIMARY KEY, flag TEXT, flag_big TEXT, titles INTEGER, nationality TEXT, podiums INTEGER,
  points REAL, starts INTEGER, wins INTEGER, pole_pos INTEGER, birth_date TEXT, birth_place TEXT, height REAL, weight REAL);
CREATE TABLE driver_prev_teams (id INTEGER PRIMARY KEY, text TEXT);
CREATE TABLE team (id INTEGER PRIMARY KEY, name TEXT, picture TEXT);
CREATE TABLE team_info (id INTEGER PRIMARY KEY, country_flag TEXT, big_logo TEXT, base TEXT, principal TEXT, tech_chief TEXT,
  chassis TEXT, engine TEXT, tyres TEXT, debut TEXT, titles TEXT, wins TEXT, pole_pos TEXT, fastest_laps TEXT, races_completed TEXT);
CREATE TABLE team_order (team_id INTEGER, year INTEGER, team_number INTEGER);
CREATE TABLE driver_in_team (driver_id INTEGER, team_id INTEGER, year INTEGER, start_number INTEGER, active INTEGER);
CREATE TABLE results_driver (year INTEGER, driver_id INTEGER, position INTEGER, points REAL, prev_pos INTEGER);
CREATE TABLE results_team (year INTEGER, team_id INTEGER, position INTEGER, points REAL, prev_pos INTEGER);
CREATE TABLE qualifying (calendar_id INTEGER, driver_id INTEGER, position INTEGER, time TEXT);
CREATE TABLE grid (calendar_id INTEGER, driver_id INTEGER, position INTEGER);
CREATE TABLE race (calendar_id INTEGER, driver_id INTEGER, position INTEGER, time TEXT);
CREATE TABLE fastest_lap (calendar_id INTEGER, driver_id INTEGER, points INTEGER, time TEXT);
CREATE TABLE practice (calendar_id INTEGER, practice_id INTEGER, data TEXT);
CREATE TABLE pos_points (year INTEGER, pos INTEGER, points INTEGER);
CREATE TABLE pos_points_factor (calendar_id INTEGER, factor INTEGER);
INSERT INTO options VALUES ('year', '2020'), ('timestamp', '0'), ('ical_version', '1'),
  ('newsformat_en', 'EEE, dd MMM yyyy HH:mm:ss Z'), ('newsformat_de', 'EEE, dd MMM yyyy HH:mm:ss Z');
