-- The metadata tables the DAOs and the keyword mappers read, with their
-- columns in the order the row decoders read them.

-- raw database: the keyword tables of each instrument, their columns, and the data products
create table obs_tables (
    name        varchar(50) not null,
    instrume    varchar(50) not null
);
create table obs_columns (
    tname       varchar(50) not null,
    name        varchar(50) not null,
    type        varchar(30),
    length      int,
    format      varchar(30),
    keyword     varchar(80)
);
create table data_products (
    dp_id       varchar(50) not null primary key
);

-- calibration database
create table calib_tables (
    name        varchar(50) not null,
    instrume    varchar(50) not null
);
create table calib_columns (
    tname       varchar(50) not null,
    name        varchar(50) not null,
    type        varchar(30),
    length      int,
    format      varchar(30),
    keyword     varchar(80)
);

-- dictionary of the FITS keywords
create table did_parameters (
    code          bigint,
    parameter     varchar(80),
    zclass        varchar(30),
    context       varchar(30),
    type          varchar(30),
    format        varchar(30),
    unit          varchar(30),
    comment       varchar(255),
    description   varchar(255),
    range         varchar(80),
    default_value varchar(80),
    mandatory     int,
    zprotected    int
);
